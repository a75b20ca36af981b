package com.dorvofen.core.internal;

/**
 * The core's encryption and signing helper, handed out by CoreFactory.
 */
public class Cryptor {

    public Cryptor() {
    }
}
