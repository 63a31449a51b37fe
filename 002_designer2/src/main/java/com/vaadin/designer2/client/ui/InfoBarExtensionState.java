/*
 * Shared state the server fills for the info bar: alignment bitmask, expansion values and whether
 * each can be toggled, original size and edge offsets with their units, and visibility.
 */
package com.vaadin.designer2.client.ui;

import com.vaadin.designer2.client.util.UnitValue;
import com.vaadin.shared.AbstractComponentState;

public class InfoBarExtensionState extends AbstractComponentState {
    public int alignment;
    public boolean expandHorizontally;
    public boolean expandHorizontallyEnabled;
    public boolean expandVertically;
    public boolean expandVerticallyEnabled;
    public float originalBottom;
    public String originalBottomUnits;
    /**
     * Initialized so the connector can read width and height before the server sets them; visible
     * likewise defaults to true.
     */
    public UnitValue originalHeight = new UnitValue();
    public float originalLeft;
    public String originalLeftUnits;
    public float originalRight;
    public String originalRightUnits;
    public float originalTop;
    public String originalTopUnits;
    public UnitValue originalWidth = new UnitValue();
    public boolean visible = true;
}
