/*
 * An immutable value object: the three strings are set once in the constructor, and the getters
 * return them exactly as passed, still in their encrypted form, with no decoding here.
 */
package com.obbemex.photoLocker.configs;

/**
 * The stored credentials: encrypted recovery email, encrypted PIN and the v1-encrypted key.
 */
public class AppConfig {

    private final String email;
    private final String password;
    private final String encryptionKeyV1;

    public AppConfig(String email, String password, String encryptionKeyV1) {
        this.email = email;
        this.password = password;
        this.encryptionKeyV1 = encryptionKeyV1;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getEncryptionKeyV1() {
        return encryptionKeyV1;
    }
}
