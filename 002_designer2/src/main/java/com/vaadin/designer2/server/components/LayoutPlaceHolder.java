/*
 * Gives an empty layout slot a visible body with fixed pixel sizes. Each axis is set to its
 * default separately, so a slot can keep a defined size on one axis and take the default on the
 * other.
 */
package com.vaadin.designer2.server.components;

import com.vaadin.ui.AbstractComponent;

/**
 * Fills an empty slot of a layout (e.g. an empty grid layout cell) in the editor, so the slot can
 * be seen and dropped on. It is never written to the design and has no model source.
 */
public class LayoutPlaceHolder extends AbstractComponent {

    /**
     * The size shown for an undefined width, as for other components of undefined size.
     */
    private static final String DEFAULT_WIDTH = "100px";

    /**
     * Height counterpart of the default width, applied only through setDefaultHeight.
     */
    private static final String DEFAULT_HEIGHT = "30px";

    public void setDefaultWidth() {
        setWidth(DEFAULT_WIDTH);
    }

    public void setDefaultHeight() {
        setHeight(DEFAULT_HEIGHT);
    }
}
