package com.valnerel.module.taf.jce;

/**
 * Thrown when a JCE stream lacks a required field or holds a field of another type.
 */
public class JceDecodeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public JceDecodeException(String message) {
        super(message);
    }
}
