// Stand-in for Google's User Messaging Platform (UMP) FormError: why a consent info update, form
// load or form show failed.
package com.google.android.ump;

public class FormError {
    private final String message;

    /**
     * Unlike UMP's FormError, this one carries no error code.
     */
    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
