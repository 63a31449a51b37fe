/*
 * Names each editor setting and records whether EditorProperties.toJsonString writes it out; only
 * the four paper size and scroll entries are excluded.
 */
package com.vaadin.designer2.services.viewport;

public enum EditorProperty {

    GRID_TYPE, GUIDELINES_VISIBLE, JAVA_SOURCES_ROOT, GENERATE_GETTERS, PAPER_HEIGHT(false), PAPER_SCROLL_LEFT(
            false), PAPER_SCROLL_TOP(false), PAPER_WIDTH(
                    false), RULERS_VISIBLE, SNAP_TO_GRID, SNAP_TO_OBJECTS, SNAPPING_DISTANCE, THEME;

    private boolean persistedInHtml;

    /**
     * No argument means persisted.
     */
    EditorProperty() {
        this(true);
    }

    EditorProperty(boolean persistedInHtml) {
        this.persistedInHtml = persistedInHtml;
    }

    public boolean isPersistedInHtml() {
        return persistedInHtml;
    }
}
