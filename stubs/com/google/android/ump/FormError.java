// Stand-in for Google UMP consent (not served here): a form error (never produced, as no form exists).
package com.google.android.ump;

public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
