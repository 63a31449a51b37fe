/*
 * Values the server sends for the resize handles: the component's original offset on each side and
 * its width and height, which start as empty UnitValues rather than null.
 */
package com.vaadin.designer2.client.extensions;

import com.vaadin.designer2.client.util.UnitValue;
import com.vaadin.shared.AbstractComponentState;

public class ResizingExtensionState extends AbstractComponentState {

    public UnitValue originalLeft;
    public UnitValue originalRight;
    public UnitValue originalTop;
    public UnitValue originalBottom;
    public UnitValue originalWidth = new UnitValue();
    public UnitValue originalHeight = new UnitValue();
    public boolean movable;
}
