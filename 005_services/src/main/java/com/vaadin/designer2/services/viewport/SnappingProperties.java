package com.vaadin.designer2.services.viewport;

/**
 * Properties related to snapping to objects and the grid.
 *
 */
public interface SnappingProperties {

    /**
     * Distance defaults to 10. Both snap modes default to enabled.
     */
    int getSnappingDistance();

    void setSnappingDistance(int snappingDistance);

    boolean isSnapToGrid();

    void setSnapToGrid(boolean snapToGrid);

    boolean isSnapToObject();

    void setSnapToObject(boolean snapToObject);

}
