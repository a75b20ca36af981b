package com.app.pokktsdk.exceptions;

/**
 * The SDK's checked exception: its message is what callers log or hand on as a failure reason.
 */
public class PokktException extends Exception {

    private static final long serialVersionUID = 1L;

    public PokktException(String message) {
        super(message);
    }

    public PokktException(String message, Throwable cause) {
        super(message, cause);
    }
}
