/*
 * Checked exception with a no-argument form and a form carrying a detail message, so callers must
 * catch or declare it.
 */
package com.obbemex.photoLocker.exceptions;

public class ConfigNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConfigNotFoundException() {
    }

    public ConfigNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
