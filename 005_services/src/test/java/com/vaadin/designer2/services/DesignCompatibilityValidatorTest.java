/*
 * Checks DesignCompatibilityValidator and VaadinVersion against a bundled Vaadin 8.3.2. A design
 * is classified by comparing its minor version with the bundled one, and a legacy project is
 * reported before any design verdict. Version strings are parsed into major, minor, patch and
 * candidate parts and ordered.
 */
package com.vaadin.designer2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.vaadin.designer2.services.DesignCompatibilityValidator.Status;

import org.junit.Test;

public class DesignCompatibilityValidatorTest {

    /**
     * Only its major and minor, 8.3, matter in these comparisons.
     */
    private static final VaadinVersion BUNDLED = new VaadinVersion("8.3.2");

    /**
     * Null strings stay null versions, so the unknown-version case can be tested.
     */
    private static Status validate(String project, String design) {
        return DesignCompatibilityValidator.validate(BUNDLED,
                project == null ? null : new VaadinVersion(project),
                design == null ? null : new VaadinVersion(design));
    }

    @Test
    public void designsAreComparedByMinorVersionWithTheBundledVaadin() {
        // Against bundled 8.3: 8.3.0 matches the minor; 8.1.5 is an older minor despite its higher
        // patch; 8.4.0 is newer; 7.7.10 has major 7, which makes it a legacy design; and no
        // versions at all count as compatible.
        assertEquals(Status.COMPATIBLE, validate("8.1.0", "8.3.0"));
        assertEquals(Status.OLDER_MINOR, validate("8.1.0", "8.1.5"));
        assertEquals(Status.NEWER_MINOR, validate("8.1.0", "8.4.0"));
        assertEquals(Status.LEGACY_DESIGN, validate("8.1.0", "7.7.10"));
        assertEquals(Status.COMPATIBLE, validate(null, null));
    }

    @Test
    public void aLegacyProjectIsReportedBeforeTheDesign() {
        // Project 7.7.10 wins over a design 8.3.0 that would itself be compatible.
        assertEquals(Status.LEGACY_PROJECT, validate("7.7.10", "8.3.0"));
        // A project version above the bundled one, 9.0.0, is still compatible.
        assertEquals(Status.COMPATIBLE,
                DesignCompatibilityValidator.validateProjectVersion(
                        new VaadinVersion("9.0.0")));
        // An unknown design version counts as Design 2, while major 7 does not.
        assertTrue(DesignCompatibilityValidator.isDesign2(null));
        assertFalse(DesignCompatibilityValidator
                .isDesign2(new VaadinVersion("7.7.10")));
    }

    @Test
    public void versionsParseSnapshotsAndOrderCandidatesBeforeReleases() {
        // A missing patch number becomes 0 and the text after '-' becomes the candidate, so this
        // equals 8.1.0-SNAPSHOT.
        VaadinVersion snapshot = new VaadinVersion("8.1-SNAPSHOT");
        assertEquals(0, snapshot.getPatchVersion());
        assertEquals("SNAPSHOT", snapshot.getCandidateVersion());
        assertEquals(0,
                snapshot.compareTo(new VaadinVersion("8.1.0-SNAPSHOT")));
        // A candidate sorts before the plain release of the same number.
        assertTrue(new VaadinVersion("8.1.0.beta1")
                .compareTo(new VaadinVersion("8.1.0")) < 0);
        // 7.5.7.rc1 is below the recommended version while 7.5.0 is at least the supported one.
        assertTrue(new VaadinVersion("7.5.7.rc1").isLessThanRecommended());
        assertFalse(new VaadinVersion("7.5.0").isLessThanSupported());
        // A single number without a minor part is rejected.
        assertThrows(IllegalArgumentException.class,
                () -> new VaadinVersion("8"));
    }
}
