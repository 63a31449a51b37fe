/*
 * Connects designer behaviour to the drag-and-drop grid layout's hooks and lets callers set
 * margins from a bitmask. A drag over the grid hides the info bar and selects the grid. Leaving or
 * dropping shows the bar again, and a drop passes the dropped connector to DndUtil.selectDeferred
 * before the superclass finishes.
 */
package com.vaadin.designer2.client.layouts;

import com.vaadin.client.ComponentConnector;
import com.vaadin.client.Util;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.designer2.client.ui.VInfoBar;
import com.vaadin.designer2.client.ui.components.root.VPaper;
import com.vaadin.designer2.client.util.DndUtil;
import com.vaadin.shared.ui.MarginInfo;

import fi.jasoft.dragdroplayouts.client.ui.gridlayout.VDDGridLayout;

/**
 * Grid layout of the designer. Hovering it with a drag selects it and hides the info bar; leaving or dropping shows
 * the bar again, and a dropped component is selected once the server is idle.
 */
public class VEditableGridLayout extends VDDGridLayout {

    /**
     * Applies the margins given as a {@link MarginInfo} bitmask.
     */
    public void updateMargins(int marginsBitmask) {
        // The bitmask is wrapped in a MarginInfo and passed to updateMarginStyleNames.
        updateMarginStyleNames(new MarginInfo(marginsBitmask));
    }

    @Override
    protected boolean postDropHook(VDragEvent drag) {
        VInfoBar.getInstance().setInfoBarVisible(true);

        // Selection is skipped when the drag carries no "component".
        ComponentConnector c = (ComponentConnector) drag.getTransferable().getData("component");
        if (c != null) {
            DndUtil.selectDeferred(c);
        }

        return super.postDropHook(drag);
    }

    @Override
    protected void postEnterHook(VDragEvent drag) {
        // Hides the bar and selects the grid before the superclass handles the enter.
        VInfoBar.getInstance().setInfoBarVisible(false);

        VPaper.getInstance().selectComponent(Util.findConnectorFor(this), false);

        super.postEnterHook(drag);
    }

    @Override
    protected void postLeaveHook(VDragEvent drag) {
        // The superclass handles the leave first; the bar is shown after it.
        super.postLeaveHook(drag);
        VInfoBar.getInstance().setInfoBarVisible(true);
    }
}
