package com.vaadin.designer2.services.license;

/**
 * Listens to the results of licence validations. It may be called on any
 * thread.
 */
@FunctionalInterface
public interface LicenseValidationListener {

    /**
     * A licence validation has ended.
     *
     * @param jobId
     *            the id given to
     *            {@link LicenseValidationService#validateLicense(Object)}, or
     *            <code>null</code>
     * @param state
     *            the resulting state
     */
    void licenseValidated(Object jobId, LicenseState state);
}
