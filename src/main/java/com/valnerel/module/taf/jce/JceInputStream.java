package com.valnerel.module.taf.jce;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the fields that {@link JceOutputStream} wrote. Fields are looked up by tag in ascending order:
 * lower tags are skipped, a higher tag or the end of the struct means the wanted one is absent.
 */
public class JceInputStream {
    private final byte[] mData;
    private int mPos;
    private int mType;
    private int mTag;

    public JceInputStream(byte[] data) {
        mData = data;
    }

    private void readHead() {
        int head = mData[mPos++] & 0xFF;
        mType = head & 0x0F;
        mTag = head >> 4;
        if (mTag == 15) {
            mTag = mData[mPos++] & 0xFF;
        }
    }

    private int readBigEndian(int bytes) {
        int value = 0;
        for (int i = 0; i < bytes; i++) {
            value = (value << 8) | (mData[mPos++] & 0xFF);
        }
        return value;
    }

    /** Moves past the head of the field with this tag; false (position kept) when it is absent. */
    private boolean skipToTag(int tag) {
        while (mPos < mData.length) {
            int start = mPos;
            readHead();
            if (mType == JceStruct.STRUCT_END || mTag > tag) {
                mPos = start;
                return false;
            }
            if (mTag == tag) {
                return true;
            }
            skipField(mType);
        }
        return false;
    }

    private boolean findField(int tag, boolean isRequire) {
        if (skipToTag(tag)) {
            return true;
        }
        if (isRequire) {
            throw new JceDecodeException("require field not exist, tag: " + tag);
        }
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            case JceStruct.ZERO_TAG:
            case JceStruct.STRUCT_END:
                break;
            case JceStruct.BYTE:
                mPos += 1;
                break;
            case JceStruct.SHORT:
                mPos += 2;
                break;
            case JceStruct.INT:
                mPos += 4;
                break;
            case JceStruct.STRING1:
                mPos += 1 + (mData[mPos] & 0xFF);
                break;
            case JceStruct.STRING4:
                int length = readBigEndian(4);
                mPos += length;
                break;
            case JceStruct.LIST:
                int size = read(0, 0, true);
                for (int i = 0; i < size; i++) {
                    readHead();
                    skipField(mType);
                }
                break;
            case JceStruct.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            default:
                throw new JceDecodeException("skip field error: unknown type " + type);
        }
    }

    private void skipToStructEnd() {
        int type;
        do {
            readHead();
            type = mType;
            skipField(type);
        } while (type != JceStruct.STRUCT_END);
    }

    private int readIntValue() {
        switch (mType) {
            case JceStruct.ZERO_TAG:
                return 0;
            case JceStruct.BYTE:
                return (byte) readBigEndian(1);
            case JceStruct.SHORT:
                return (short) readBigEndian(2);
            case JceStruct.INT:
                return readBigEndian(4);
            default:
                throw new JceDecodeException("type mismatch, tag: " + mTag + ", type: " + mType);
        }
    }

    private String readStringValue() {
        int length;
        if (mType == JceStruct.STRING1) {
            length = readBigEndian(1);
        } else if (mType == JceStruct.STRING4) {
            length = readBigEndian(4);
        } else {
            throw new JceDecodeException("type mismatch, tag: " + mTag + ", type: " + mType);
        }
        String s = new String(mData, mPos, length, StandardCharsets.UTF_8);
        mPos += length;
        return s;
    }

    public int read(int n, int tag, boolean isRequire) {
        return findField(tag, isRequire) ? readIntValue() : n;
    }

    public boolean read(boolean b, int tag, boolean isRequire) {
        return read(b ? 1 : 0, tag, isRequire) != 0;
    }

    public String read(String s, int tag, boolean isRequire) {
        return findField(tag, isRequire) ? readStringValue() : s;
    }

    public String readString(int tag, boolean isRequire) {
        return read((String) null, tag, isRequire);
    }

    /**
     * Reads a struct like the prototype, or a list whose element 0 is the prototype of every element;
     * a list comes back as a new ArrayList.
     */
    public <T> Object read(T proto, int tag, boolean isRequire) {
        if (!findField(tag, isRequire)) {
            return proto;
        }
        if (proto instanceof List) {
            if (mType != JceStruct.LIST) {
                throw new JceDecodeException("type mismatch, tag: " + tag + ", type: " + mType);
            }
            Object element = ((List<?>) proto).get(0);
            int size = read(0, 0, true);
            ArrayList<Object> list = new ArrayList<Object>(size);
            for (int i = 0; i < size; i++) {
                list.add(read(element, 0, true));
            }
            return list;
        }
        if (proto instanceof String) {
            return readStringValue();
        }
        if (proto instanceof Integer) {
            return readIntValue();
        }
        if (proto instanceof JceStruct) {
            if (mType != JceStruct.STRUCT_BEGIN) {
                throw new JceDecodeException("type mismatch, tag: " + tag + ", type: " + mType);
            }
            JceStruct struct;
            try {
                struct = (JceStruct) proto.getClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new JceDecodeException("cannot create " + proto.getClass().getName() + ": " + e);
            }
            struct.readFrom(this);
            skipToStructEnd();
            return struct;
        }
        throw new JceDecodeException("read object error: unsupported type " + proto);
    }

    /** A list without a prototype: its strings and ints are kept, struct elements are skipped. */
    @SuppressWarnings("rawtypes")
    public List readList(int tag, boolean isRequire) {
        ArrayList<Object> list = new ArrayList<Object>();
        if (!findField(tag, isRequire)) {
            return list;
        }
        int size = read(0, 0, true);
        for (int i = 0; i < size; i++) {
            readHead();
            if (mType == JceStruct.STRING1 || mType == JceStruct.STRING4) {
                list.add(readStringValue());
            } else if (mType == JceStruct.STRUCT_BEGIN) {
                skipField(mType);
            } else {
                list.add(readIntValue());
            }
        }
        return list;
    }
}
