package com.valnerel.module.taf.jce;

import java.util.Collection;

/**
 * Writes a struct's fields as indented "name: value" lines.
 */
public class JceDisplayer {
    private final StringBuilder mBuilder;
    private final int mLevel;

    public JceDisplayer(StringBuilder sb, int level) {
        mBuilder = sb;
        mLevel = level;
    }

    private JceDisplayer line(String name, Object value) {
        for (int i = 0; i < mLevel; i++) {
            mBuilder.append('\t');
        }
        if (name != null) {
            mBuilder.append(name).append(": ");
        }
        mBuilder.append(value).append('\n');
        return this;
    }

    public JceDisplayer display(String v, String name) {
        return line(name, v);
    }

    public JceDisplayer display(int v, String name) {
        return line(name, v);
    }

    public JceDisplayer display(boolean v, String name) {
        return line(name, v);
    }

    public <T> JceDisplayer display(Collection<T> v, String name) {
        if (v == null) {
            return line(name, "null");
        }
        line(name, v.size());
        for (T element : v) {
            if (element instanceof JceStruct) {
                ((JceStruct) element).display(mBuilder, mLevel + 1);
            } else {
                new JceDisplayer(mBuilder, mLevel + 1).line(null, element);
            }
        }
        return this;
    }
}
