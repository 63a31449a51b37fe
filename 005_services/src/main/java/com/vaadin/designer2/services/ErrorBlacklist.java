/*
 * Decides whether a reported error is blacklisted: its effective message is null or empty, or
 * starts with one of a fixed list of prefixes.
 */
package com.vaadin.designer2.services;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ErrorBlacklist {
    private static final List<String> ERROR_BLACKLIST = Arrays.asList(
            "Switching to BlockingIO",
            "Failed to create comet support class: class org.atmosphere.container.JettyServlet30AsyncSupportWithWebSocket, error: null",
            "Session expired before push was disconnected. This should never happen",
            "Exception in push connection", "Connection remotely closed for",
            "File not found:");

    private ErrorBlacklist() {
    }

    public static boolean contains(ReportedError e) {
        String message = e.getEffectiveMessage();
        // The emptiness test must come first, because binding message::startsWith on a null
        // message throws.
        return StringUtils.isEmpty(message) || contains(message);
    }

    private static boolean contains(String message) {
        // Matching is a case-sensitive prefix test, so "File not found: a.css" matches.
        return ERROR_BLACKLIST.stream().anyMatch(message::startsWith);
    }
}
