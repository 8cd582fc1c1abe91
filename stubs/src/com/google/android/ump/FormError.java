package com.google.android.ump;

/* Stand-in for the User Messaging Platform SDK (not served by any registry): consent is not required, every callback answers at once. */
public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
