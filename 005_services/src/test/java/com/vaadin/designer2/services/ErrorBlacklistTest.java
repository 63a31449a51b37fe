/*
 * Checks that ErrorBlacklist.contains matches a ReportedError by how its text begins: an empty
 * message falls back to the throwable's message, a null message with no throwable counts as
 * listed, and a listed text behind a prefix does not match.
 */
package com.vaadin.designer2.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ErrorBlacklistTest {

    @Test
    public void knownHarmlessErrorsAreFilteredByTheStartOfTheirMessage() {
        assertTrue(ErrorBlacklist.contains(
                new ReportedError("File not found: /VAADIN/x.png", null)));
        // With no message the throwable's message is used.
        assertTrue(ErrorBlacklist.contains(new ReportedError("",
                new IllegalStateException("Exception in push connection"))));
        assertTrue(ErrorBlacklist.contains(new ReportedError(null, null)));
        assertFalse(ErrorBlacklist.contains(new ReportedError(
                "Failed: File not found: /VAADIN/x.png", null)));
    }
}
