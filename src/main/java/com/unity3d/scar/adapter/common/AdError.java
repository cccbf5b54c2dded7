/*
 * An immutable error value: the constructor stores the code, text and varargs array, and
 * subclasses supply only the domain.
 */
package com.unity3d.scar.adapter.common;

/**
 * An ad error: its code, message and arguments; each subclass names its domain.
 */
public abstract class AdError {
    private final AdErrorCode code;
    private final String description;
    private final Object[] errorArguments;

    public AdError(AdErrorCode code, String description, Object... errorArguments) {
        this.code = code;
        this.description = description;
        this.errorArguments = errorArguments;
    }

    public AdErrorCode getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored array itself; when no extra arguments were given it is empty.
     */
    public Object[] getErrorArguments() {
        return errorArguments;
    }

    public abstract String getDomain();
}
