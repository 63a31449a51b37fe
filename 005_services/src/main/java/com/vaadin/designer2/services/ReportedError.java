package com.vaadin.designer2.services;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Encapsulates the values given to an error reporting method.
 */
public class ReportedError {
    private final String message;
    private final Throwable throwable;
    private final String effectiveMessage;

    /**
     * Create a new client error.
     * 
     * @param message
     *            The human-readable error-message, can be null.
     * @param throwable
     *            The underlying throwable, can be null.
     */
    public ReportedError(String message, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
        // Computed once. Both inputs are final, so the value cannot go out of date.
        this.effectiveMessage = getEffectiveMessage(message, throwable);
    }

    /**
     * @return The human-readable error-message, can be null. If "message"
     *         parameter is empty uses message from throwable if available
     */
    public String getEffectiveMessage() {
        return effectiveMessage;
    }

    private static String getEffectiveMessage(String message,
            Throwable throwable) {
        // An empty message is replaced by the throwable's message, which may itself be null.
        if (StringUtils.isEmpty(message) && throwable != null) {
            return throwable.getMessage();
        }
        return message;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof ReportedError) {
            ReportedError other = (ReportedError) obj;
            // Equality uses the raw message, not the effective one, so (null, t) and (t's message,
            // t) are not equal.
            return Objects.equals(message, other.message)
                    && throwableEquals(throwable, other.throwable);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only values that equals compares: the message, the throwable message and the
        // stack trace.
        return Objects.hash(message,
                throwable != null ? throwable.getMessage() : "",
                throwableHashCode(throwable));
    }

    private static boolean throwableEquals(Throwable t1, Throwable t2) {
        if (t1 == t2) {
            return true;
        } else if (t1 == null || t2 == null) {
            return false;
        } else {
            // Throwables are compared by message and full stack trace, not by identity or type, so
            // repeated identical failures compare equal.
            return Objects.equals(t1.getMessage(), t2.getMessage())
                    && Objects.deepEquals(t1.getStackTrace(), t2.getStackTrace());
        }
    }

    private static int throwableHashCode(Throwable t) {
        // The cast spreads the frames as varargs so each frame is hashed, matching the deepEquals
        // in throwableEquals.
        return t == null ? 0 : Objects.hash((Object[]) t.getStackTrace());
    }
}
