package com.vaadin.designer2.services;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Value type for Vaadin framework versions.
 * <p>
 * Vaadin version numbers are expected to have up to four components separated
 * by dots:
 * <ul>
 * <li>Major version</li>
 * <li>Minor version</li>
 * <li>Patch version</li>
 * <li>Pre-release/candidate string</li>
 * </ul>
 * Snapshot version strings can be in either full (MAJOR.MINOR.PATCH-SNAPSHOT)
 * or shortened (MAJOR.MINOR-SNAPSHOT) format; a shortened version gets patch
 * version 0.
 * <p>
 * A version with a candidate string is ordered before the same version without
 * one; candidate strings are compared lexicographically.
 * <p>
 * Note that 8.0-SNAPSHOT and 8.0.0-SNAPSHOT are considered of same order of
 * magnitude.
 */
public class VaadinVersion implements Comparable<VaadinVersion> {

    public static final VaadinVersion MIN_VERSION = new VaadinVersion(7, 5, 0,
            null);

    public static final VaadinVersion RECOMMENDED_VERSION = new VaadinVersion(
            7, 5, 7, null);

    /**
     * The candidate is everything after the third dot: 8.1.0.beta1 gives beta1. 8.1.0-SNAPSHOT
     * fails here and is left to the snapshot pattern.
     */
    private static final Pattern fullVersionPattern = Pattern
            .compile("(\\d+)\\.(\\d+)\\.(\\d+)(\\.(.*))?"); //$NON-NLS-1$
    /**
     * Accepts 8.1-SNAPSHOT and 8.1.2-SNAPSHOT; in both cases the candidate is set to SNAPSHOT.
     */
    private static final Pattern snapshotVersionPattern = Pattern
            .compile("(\\d+)\\.(\\d+)(\\.(\\d+))?-SNAPSHOT"); //$NON-NLS-1$

    private final String version;
    private final int majorVersion;
    private final int minorVersion;
    private final int patchVersion;
    private final String candidateVersion;

    public VaadinVersion(String version) {
        // The input text is kept as given and used for equals, hashCode and toString.
        this.version = version;
        Matcher snapshotVersionMatcher = snapshotVersionPattern.matcher(version),
                fullVersionMatcher = fullVersionPattern.matcher(version);

        // The full pattern is tried first. Both patterns must match the whole string, so
        // surrounding whitespace makes parsing fail.
        if (fullVersionMatcher.matches()) {
            // A digit group beyond int range makes parseInt throw NumberFormatException.
            majorVersion = Integer.parseInt(fullVersionMatcher.group(1));
            minorVersion = Integer.parseInt(fullVersionMatcher.group(2));
            patchVersion = Integer.parseInt(fullVersionMatcher.group(3));
            // Null when there is no fourth component; an input ending in a dot, such as 8.1.0.,
            // gives an empty candidate.
            candidateVersion = fullVersionMatcher.group(5);
        } else if (snapshotVersionMatcher.matches()) {
            majorVersion = Integer.parseInt(snapshotVersionMatcher.group(1));
            minorVersion = Integer.parseInt(snapshotVersionMatcher.group(2));
            if (snapshotVersionMatcher.group(4) == null) {
                // Shortened version
                patchVersion = 0;
            } else {
                patchVersion = Integer.parseInt(snapshotVersionMatcher.group(4));
            }
            candidateVersion = "SNAPSHOT"; //$NON-NLS-1$
        } else {
            throw new IllegalArgumentException(
                    "Unable to parse the given version: '" + version //$NON-NLS-1$
                            + "'. Expected \"MAJOR.MINOR.PATCH(.CANDIDATE)\" " //$NON-NLS-1$
                            + "or \"MAJOR.MINOR(.PATCH)-SNAPSHOT"); //$NON-NLS-1$
        }
    }

    public VaadinVersion(int majorVersion, int minorVersion, int patchVersion,
            String candidateVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.patchVersion = patchVersion;
        this.candidateVersion = candidateVersion;
        // The rebuilt text puts a dot before the candidate, so (8, 1, 0, SNAPSHOT) becomes
        // 8.1.0.SNAPSHOT, not the -SNAPSHOT form.
        version = majorVersion + "." + minorVersion + "." + patchVersion //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + (StringUtils.isEmpty(candidateVersion) ? "" //$NON-NLS-1$
                        : "." + candidateVersion); //$NON-NLS-1$
    }

    @Override
    public int compareTo(VaadinVersion o) {
        if (getMajorVersion() != o.getMajorVersion()) {
            return Integer.compare(getMajorVersion(), o.getMajorVersion());
        }
        if (getMinorVersion() != o.getMinorVersion()) {
            return Integer.compare(getMinorVersion(), o.getMinorVersion());
        }
        if (getPatchVersion() != o.getPatchVersion()) {
            return Integer.compare(getPatchVersion(), o.getPatchVersion());
        }
        // Candidates compare as plain strings: beta10 sorts before beta2, and rc1 sorts after
        // beta1.
        if (getCandidateVersion() != null && o.getCandidateVersion() != null) {
            return getCandidateVersion().compareTo(o.getCandidateVersion());
        }
        if (getCandidateVersion() != null) {
            // A candidate version goes before the final release
            return -1;
        } else if (o.getCandidateVersion() != null) {
            // A candidate version goes before the final release
            return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the text, not the parsed parts: 8.0-SNAPSHOT and 8.0.0-SNAPSHOT compare as 0
        // but are not equal.
        return obj instanceof VaadinVersion
                && version.equals(((VaadinVersion) obj).version);
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }

    @Override
    public String toString() {
        return version;
    }

    public String getVersionString() {
        return version;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getPatchVersion() {
        return patchVersion;
    }

    public String getCandidateVersion() {
        return candidateVersion;
    }

    /**
     * Checks if version is less than RECOMMENDED version
     * 
     * @return true if version is less than RECOMMENDED
     */
    public boolean isLessThanRecommended() {
        // A candidate sorts before its final release, so 7.5.7.beta1 is still below the
        // recommended 7.5.7.
        return compareTo(RECOMMENDED_VERSION) < 0;
    }

    /**
     * Checks if version is less than MIN version
     * 
     * @return true if version is less than MIN
     */
    public boolean isLessThanSupported() {
        // For the same reason, 7.5.0.rc1 is below the minimum 7.5.0.
        return compareTo(MIN_VERSION) < 0;
    }
}
