package com.vaadin.designer2.services.license;

import com.vaadin.designer2.services.Service;
import com.vaadin.designer2.services.annotations.SharedService;

/**
 * Keeps the user's licence key.
 */
@SharedService
public interface LicenseStorageService extends Service {

    /**
     * Gets the stored licence key.
     *
     * @return the key, empty if none is stored; never <code>null</code>
     */
    String getLicenseKey();

    /**
     * Stores a licence key.
     *
     * @param key
     *            the key to store
     */
    void setLicenseKey(String key);
}
