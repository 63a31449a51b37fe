/*
 * Stores the licence key in the current user's Java preferences, in the node for this class's
 * package, so every instance reads and writes the same value.
 */
package com.vaadin.designer2.services.license;

import com.vaadin.designer2.services.AbstractService;

import java.util.prefs.Preferences;

/**
 * Keeps the licence key in the user's Java preferences, so that it is shared
 * by all workspaces.
 */
public class LicenseStorageServiceImpl extends AbstractService
        implements LicenseStorageService {

    private static final String LICENSE_KEY = "licenseKey";

    @Override
    public String getLicenseKey() {
        // With no stored key the default "" is returned, which keeps the interface's never-null
        // promise.
        return getPreferences().get(LICENSE_KEY, "");
    }

    @Override
    public void setLicenseKey(String key) {
        getPreferences().put(LICENSE_KEY, key);
    }

    private static Preferences getPreferences() {
        // Looked up anew on each call; the same package always gives the same node.
        return Preferences.userNodeForPackage(LicenseStorageServiceImpl.class);
    }
}
