package com.valnerel.module.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Writes fields as a head byte (tag << 4 | type; tag >= 15 takes a second byte) followed by the value.
 */
public class JceOutputStream {
    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    public JceOutputStream() {
    }

    private void writeHead(int type, int tag) {
        if (tag < 15) {
            mBuffer.write((tag << 4) | type);
        } else {
            mBuffer.write(0xF0 | type);
            mBuffer.write(tag);
        }
    }

    private void writeBigEndian(int value, int bytes) {
        for (int shift = (bytes - 1) * 8; shift >= 0; shift -= 8) {
            mBuffer.write(value >> shift);
        }
    }

    public void write(boolean b, int tag) {
        write(b ? 1 : 0, tag);
    }

    public void write(int n, int tag) {
        if (n == 0) {
            writeHead(JceStruct.ZERO_TAG, tag);
        } else if (n == (byte) n) {
            writeHead(JceStruct.BYTE, tag);
            writeBigEndian(n, 1);
        } else if (n == (short) n) {
            writeHead(JceStruct.SHORT, tag);
            writeBigEndian(n, 2);
        } else {
            writeHead(JceStruct.INT, tag);
            writeBigEndian(n, 4);
        }
    }

    public void write(String s, int tag) {
        byte[] bytes = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        if (bytes.length <= 0xFF) {
            writeHead(JceStruct.STRING1, tag);
            writeBigEndian(bytes.length, 1);
        } else {
            writeHead(JceStruct.STRING4, tag);
            writeBigEndian(bytes.length, 4);
        }
        mBuffer.write(bytes, 0, bytes.length);
    }

    public void write(JceStruct struct, int tag) {
        writeHead(JceStruct.STRUCT_BEGIN, tag);
        struct.writeTo(this);
        writeHead(JceStruct.STRUCT_END, 0);
    }

    public <T> void write(Collection<T> list, int tag) {
        writeHead(JceStruct.LIST, tag);
        write(list == null ? 0 : list.size(), 0);
        if (list != null) {
            for (T element : list) {
                write(element, 0);
            }
        }
    }

    public void write(Object o, int tag) {
        if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof Integer) {
            write(((Integer) o).intValue(), tag);
        } else if (o instanceof Boolean) {
            write(((Boolean) o).booleanValue(), tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<?>) o, tag);
        } else {
            throw new IllegalArgumentException("write object error: unsupported type " + o);
        }
    }

    public byte[] toByteArray() {
        return mBuffer.toByteArray();
    }
}
