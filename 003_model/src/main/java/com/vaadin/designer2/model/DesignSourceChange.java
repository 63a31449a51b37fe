/*
 * Immutable carrier of design declaration text passed to model refresh and source listeners.
 */
package com.vaadin.designer2.model;

public final class DesignSourceChange {
    private final String content;

    public DesignSourceChange(String html) {
        content = html;
    }

    public String getContent() {
        return content;
    }
}
