/*
 * Gets and sets the grid type, a free-form string that may be null.
 */
package com.vaadin.designer2.services.viewport;

/**
 * Grid-related properties.
 *
 */
public interface GridProperties {

    String getGrid();

    void setGrid(String gridType);
}
