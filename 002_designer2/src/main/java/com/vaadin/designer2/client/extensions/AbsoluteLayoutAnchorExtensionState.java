package com.vaadin.designer2.client.extensions;

import com.vaadin.shared.AbstractComponentState;

/**
 * The shared state carrying the original positioning information for an absolute
 * layout child.
 *
 */
public class AbsoluteLayoutAnchorExtensionState
        extends AbstractComponentState {
    /**
     * Each position value is paired with a units string, which the connector converts with
     * CssSize.unitByType.
     */
    public boolean movable;
    public float originalTop;
    public String originalTopUnits;
    public float originalBottom;
    public String originalBottomUnits;
    public float originalLeft;
    public String originalLeftUnits;
    public float originalRight;
    public String originalRightUnits;
}
