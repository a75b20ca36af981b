package com.dorvofen.core.exceptions;

/**
 * Thrown when a module needs a newer core than the one installed.
 */
public class DependencyCheckException extends RuntimeException {

    public DependencyCheckException(String message) {
        super(message);
    }
}
