/*
 * The licence states the server can answer with, plus NOT_VALIDATED before any answer.
 * isSavingAllowed turns a state into the save decision.
 */
package com.vaadin.designer2.services.license;

/**
 * The state of the user's licence, as the licence server last answered it.
 */
public enum LicenseState {
    /**
     * No answer has come from the licence server yet.
     */
    NOT_VALIDATED,
    LICENSED,
    INVALID,
    EXPIRED,
    /**
     * A trial licence that has not expired.
     */
    EVALUATION;

    /**
     * Tells whether designs may be saved in this state: only with a licence or
     * a running trial.
     *
     * @return <code>true</code> if saving is allowed
     */
    public boolean isSavingAllowed() {
        // NOT_VALIDATED, INVALID and EXPIRED all block saving.
        return this == LICENSED || this == EVALUATION;
    }
}
