package com.vaadin.designer2.services;

/**
 * Points the compatibility issues between the project with session and
 * design file.
 */
public class DesignCompatibilityValidator {

    public enum Status {
        LEGACY_DESIGN, LEGACY_PROJECT, OLDER_MINOR, NEWER_MINOR, COMPATIBLE
    }

    private DesignCompatibilityValidator() {
    }

    /**
     * Checks if the given fileVersion can be opened in the Designer.
     * 
     * @param fileVersion
     *            the version indicating when design was created, may be
     *            {@code null} for files without version
     * @return {@code true} is design can be opened
     */
    public static boolean isDesign2(VaadinVersion fileVersion) {
        // A null version counts as openable, and only major 8 is accepted: both 7.x and 9.x are
        // rejected.
        return fileVersion == null || fileVersion.getMajorVersion() == 8;
    }

    /**
     * Validates if the design can be opened in current project session.
     * 
     * @param bundledVaadinVersion
     * @param projectVaadinVersion
     * @param designVaadinVersion
     *            design version
     * @return the result
     */
    public static Status validate(VaadinVersion bundledVaadinVersion,
            VaadinVersion projectVaadinVersion,
            VaadinVersion designVaadinVersion) {
        // The project check runs first, so a legacy project is reported even when the design
        // itself would be compatible.
        Status projectValidation = validateProjectVersion(projectVaadinVersion);
        if (projectValidation == Status.COMPATIBLE) {
            return validateDesignVersion(bundledVaadinVersion,
                    designVaadinVersion);
        }
        return projectValidation;
    }

    /**
     * Validates if project is compatible with Designer version.
     * 
     * @param vaadinVersion
     * 
     * @return
     */
    public static Status validateProjectVersion(VaadinVersion vaadinVersion) {
        // A null project version counts as compatible, and only majors below 8 are legacy, so a
        // 9.x project passes.
        return vaadinVersion != null && vaadinVersion.getMajorVersion() < 8
                ? Status.LEGACY_PROJECT
                : Status.COMPATIBLE;
    }

    /**
     * Validates if design is compatible with Designer.
     * 
     * @param targetVaadinVersion
     * @param designVaadinVersion
     *            design version
     * @return the result
     */
    private static Status validateDesignVersion(
            VaadinVersion targetVaadinVersion,
            VaadinVersion designVaadinVersion) {

        // A design without a version is always compatible, whatever the bundled version.
        if (designVaadinVersion == null) {
            return Status.COMPATIBLE;
        }
        if (designVaadinVersion.getMajorVersion() < 8) {
            return Status.LEGACY_DESIGN;
        }
        // Only minor numbers are compared, not majors. With bundled 8.3, design 8.1 gives
        // OLDER_MINOR and design 8.5 gives NEWER_MINOR. The bundled version must be non-null here.
        int targetMinor = targetVaadinVersion.getMinorVersion();
        int designMinor = designVaadinVersion.getMinorVersion();
        if (targetMinor == designMinor) {
            return Status.COMPATIBLE;
        }
        if (targetMinor > designMinor) {
            return Status.OLDER_MINOR;
        }
        return Status.NEWER_MINOR;
    }
}
