package com.vaadin.designer2.model.vaadin;

import com.vaadin.ui.declarative.DesignException;

/**
 * Outcome of validating html source. A null exception means the source is valid.
 */
public class HtmlSourceValidationResult {
    private final DesignException originalException;

    HtmlSourceValidationResult(DesignException thrown) {
        originalException = thrown;
    }

    /**
     * 
     * @return {@code true} is the html's source validation was successful, i.e.
     *         the component could be safely created from the given html source.
     */
    public boolean isValid() {
        return originalException == null;
    }

    /**
     * this should only be queried if {@link #isValid()} returns {@code false}.
     * 
     * @return a message describing why the source is invalid
     * @throws IllegalStateException
     *             if {@link #isValid()} returns true
     */
    public String getValidationMessage() {
        // A valid result has no message, so asking for one is a usage error rather than an empty
        // answer.
        if (originalException == null) {
            throw new IllegalStateException("No exception was thrown when the "
                    + "design was validated, there's no validation message");
        }
        return originalException.getMessage();
    }

    /**
     * Returns null when the source is valid.
     */
    public DesignException getExceptionThrown() {
        return originalException;
    }
}
