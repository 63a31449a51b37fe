/*
 * Lists the designer choices, each with a caption, editor id, bundle id and an ieVersion string.
 * LATEST has none of its own and resolves ids to the installed designer, preferring DESIGNER2. A
 * constant is available when Platform finds its bundle. getVersionTitles and getVersion translate
 * between the captions shown in the preference combo and the constants.
 */
package com.vaadin.designer2.eclipse.preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Platform;

/**
 * The list of designer versions available to the user.
 *
 */
public enum DesignerVersion {
    LATEST("Latest", null, null, null), //$NON-NLS-1$
    DESIGNER1("Designer 1", "com.vaadin.designer.eclipse.editors.VaadinEditor", "com.vaadin.designer", "10000"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    DESIGNER2("Designer 2", "com.vaadin.designer2.eclipse.editors.VaadinEditor", "com.vaadin.designer2", "11000"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    private final String editorId;
    private final String bundleId;
    private final String caption;
    private final String ieVersion;

    private DesignerVersion(String caption, String editorId, String bundleId, String ieVersion) {
        this.caption = caption;
        this.editorId = editorId;
        this.bundleId = bundleId;
        this.ieVersion = ieVersion;
    }

    public String getEditorId() {
        // LATEST prefers DESIGNER2, then DESIGNER1; if neither bundle is installed it falls
        // through to its own null.
        if (this == LATEST) {
            if (DESIGNER2.isAvailable()) {
                return DESIGNER2.getEditorId();
            } else if (DESIGNER1.isAvailable()) {
                return DESIGNER1.getEditorId();
            }
        }

        return editorId;
    }

    public String getBundleId() {
        if (this == LATEST) {
            if (DESIGNER2.isAvailable()) {
                return DESIGNER2.getBundleId();
            } else if (DESIGNER1.isAvailable()) {
                return DESIGNER1.getBundleId();
            }
        }

        return bundleId;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isAvailable() {
        // LATEST is always listed; the other constants need their bundle installed.
        if (this == LATEST) {
            return true;
        } else if (Platform.getBundle(bundleId) != null) {
            return true;
        }

        return false;
    }

    public static List<String> getVersionTitles() {
        // Follows declaration order, so LATEST is always first; the returned list is unmodifiable.
        List<String> versions = new ArrayList<>();
        for (DesignerVersion version : values()) {
            if (version.isAvailable()) {
                versions.add(version.getCaption());
            }
        }
        return Collections.unmodifiableList(versions);
    }

    public static DesignerVersion getVersion(String caption) {
        // Exact, case-sensitive caption match; a null or unknown caption yields LATEST.
        for (DesignerVersion version : values()) {
            if (version.getCaption().equals(caption)) {
                return version;
            }
        }
        return LATEST;
    }

    public static String getIeVersion() {
        // Uses DESIGNER2's value when its bundle is installed; otherwise returns DESIGNER1's value
        // without checking whether DESIGNER1 is installed.
        return DESIGNER2.isAvailable() ? DESIGNER2.ieVersion : DESIGNER1.ieVersion;
    }

}
