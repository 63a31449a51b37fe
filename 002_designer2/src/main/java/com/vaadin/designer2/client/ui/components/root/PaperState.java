/*
 * Plain public fields sent from server to client. The connector reads the scroll offsets only on
 * the initial state change and reacts to every change of selectedComponent.
 */
package com.vaadin.designer2.client.ui.components.root;

import com.vaadin.shared.Connector;
import com.vaadin.shared.customcomponent.CustomComponentState;

/**
 * Shared state of the paper. The scroll offsets restore the paper's scroll position; the snapping
 * fields are filled by the editable paper from the editor properties.
 */
public class PaperState extends CustomComponentState {

    /**
     * Pixel offsets applied once, through a deferred setScrollPosition after the paper is laid
     * out.
     */
    public int scrollLeft;

    public int scrollTop;

    /**
     * The grid code, "RegularGrid,&lt;size&gt;" or
     * "ColumnGrid,&lt;gutter&gt;,&lt;column width&gt;", or null for no grid.
     */
    public String gridClass;

    public boolean movingGuides;

    public int snappingDistance;

    public boolean snapToGrid;

    public boolean snapToObject;

    /**
     * The component selected in the design, e.g. from the outline, or null.
     */
    public Connector selectedComponent;
}
