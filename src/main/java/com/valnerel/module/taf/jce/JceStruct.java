package com.valnerel.module.taf.jce;

import java.io.Serializable;

/**
 * A message that writes itself to and reads itself from the JCE tag/type stream.
 */
public abstract class JceStruct implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Type codes, the low nibble of a field head. */
    static final int BYTE = 0;
    static final int SHORT = 1;
    static final int INT = 2;
    static final int STRING1 = 6;
    static final int STRING4 = 7;
    static final int LIST = 9;
    static final int STRUCT_BEGIN = 10;
    static final int STRUCT_END = 11;
    static final int ZERO_TAG = 12;

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    public void display(StringBuilder sb, int level) {
    }

    public byte[] toByteArray() {
        JceOutputStream os = new JceOutputStream();
        writeTo(os);
        return os.toByteArray();
    }
}
