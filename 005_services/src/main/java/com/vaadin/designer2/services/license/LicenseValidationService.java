/*
 * The shared service that starts licence checks and keeps the state from the last one that ended.
 * A caller adds a listener, calls validateLicense with an id of its choosing, and recognises its
 * own result by that id.
 */
package com.vaadin.designer2.services.license;

import com.vaadin.designer2.services.Service;
import com.vaadin.designer2.services.annotations.SharedService;

/**
 * Validates the stored licence key with the licence server and keeps the
 * resulting {@link LicenseState}.
 */
@SharedService
public interface LicenseValidationService extends Service {

    /**
     * Starts a validation in the background; the listeners get its result with
     * a <code>null</code> job id.
     */
    void validateLicense();

    /**
     * Starts a validation in the background; the listeners get its result with
     * the given job id.
     *
     * @param jobId
     *            an id that tells the listeners which request the result
     *            answers
     */
    void validateLicense(Object jobId);

    /**
     * Gets the state of the last validation.
     *
     * @return the state, {@link LicenseState#NOT_VALIDATED} until a validation
     *         has ended; never <code>null</code>
     */
    LicenseState getState();

    /**
     * In AbstractLicenseValidationService, listeners are called on the thread runAsync used, only
     * after a successful validation, and in the order they were added.
     */
    void addLicenseValidationListener(LicenseValidationListener listener);

    /**
     * In AbstractLicenseValidationService, a listener that was never added is ignored.
     */
    void removeLicenseValidationListener(LicenseValidationListener listener);
}
