/*
 * Base for launcher items that keep extra settings in one otherInfo text of comma-separated
 * key=value pairs. Subclasses supply buildOtherInfo to write that text and applyOtherInfo to read
 * it; here both are empty, so a plain instance stores null. getOtherInfo rebuilds the text on
 * every call, onAddToDatabase saves it under the otherInfo column, and the copy constructor passes
 * the source's text to applyOtherInfo.
 */
package com.valnerel.launcher3.info;

import android.content.ContentValues;
import android.content.Context;

import com.valnerel.launcher3.ItemInfo;
import com.valnerel.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class CustomInfo extends ItemInfo {

    /**
     * Final and uncached, so the content can only be changed through buildOtherInfo.
     */
    public final String getOtherInfo() {
        return buildOtherInfo();
    }

    public String buildOtherInfo() {
        return null;
    }

    public CustomInfo() {
    }

    public CustomInfo(CustomInfo copyFrom) {
        super(copyFrom);
        // applyOtherInfo is dispatched to the subclass while its field initializers have not yet
        // run.
        applyOtherInfo(copyFrom.getOtherInfo());
    }

    public static boolean isNull(CharSequence text) {
        return text == null || text.length() <= 0;
    }

    /**
     * Nothing is escaped, so a value with a comma or line break would be cut apart when
     * getOtherInfoMap parses it.
     */
    public String newContent(String key, String value) {
        return key + "=" + value;
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        values.put("otherInfo", buildOtherInfo());
    }

    public void applyOtherInfo(String otherInfo) {

    }

    /**
     * Splits on commas, loads the pieces as Properties lines and copies them into a map; returns
     * null for null or empty text or a failed load.
     */
    public static HashMap<String, String> getOtherInfoMap(String otherInfo) {
        if (otherInfo != null && otherInfo.length() > 0) {
            String[] infoArray = StringUtil.splitArray(otherInfo, ",");
            if (infoArray != null && infoArray.length != 0) {
                StringBuffer propBuffer = new StringBuffer();
                for (String info : infoArray) {
                    propBuffer.append(info).append("\n");
                }
                HashMap<String, String> map = new HashMap<String, String>();
                final StringReader reader = new StringReader(propBuffer.toString());
                final Properties props = new Properties();
                try {
                    props.load(reader);
                    final Enumeration<?> names = props.propertyNames();
                    while (names.hasMoreElements()) {
                        String name = (String) names.nextElement();
                        String value = props.getProperty(name);
                        map.put(name, value);
                    }
                    return map;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return null;
    }

}
