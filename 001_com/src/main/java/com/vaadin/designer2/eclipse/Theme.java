package com.vaadin.designer2.eclipse;

/**
 * The theme of an open design.
 */
public interface Theme {

    /**
     * @return the name of the theme the design is shown with
     */
    String getName();
}
