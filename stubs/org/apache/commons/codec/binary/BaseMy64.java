/* Stand-in for the app's renamed copy of commons-codec's Base64: hands on to the served commons-codec. */
package org.apache.commons.codec.binary;

public class BaseMy64 {

    /** URL-safe Base64 ("-" and "_", no padding, no line breaks); null stays null. */
    public static String encodeBase64URLSafeString(byte[] data) {
        return data == null ? null : Base64.encodeBase64URLSafeString(data);
    }
}
