/*
 * Connects designer behaviour to the drag-and-drop horizontal layout's hooks and sends the drop
 * location calculation through DndUtil. This layout acts as the strategy, so DndUtil can call back
 * for the superclass result. A drag over the layout hides the info bar and selects the layout.
 * Leaving or dropping shows the bar again, and a drop passes the dropped connector to
 * DndUtil.selectDeferred.
 */
package com.vaadin.designer2.client.layouts;

import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.Util;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.designer2.client.ui.VInfoBar;
import com.vaadin.designer2.client.ui.components.root.VPaper;
import com.vaadin.designer2.client.util.DndUtil;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.horizontallayout.VDDHorizontalLayout;

/**
 * Horizontal layout of the designer, with the drop location computed like the
 * editable vertical layout's. Hovering it with a drag selects it and hides the info bar; leaving or dropping shows
 * the bar again, and a dropped component is selected once the server is idle.
 */
public class VEditableHorizontalLayout extends VDDHorizontalLayout
        implements DropLocationCalculationStrategy<HorizontalDropLocation> {

    /**
     * The superclass calculation, so DndUtil can ask this layout for the
     * default location without looping back into the override below.
     */
    @Override
    public HorizontalDropLocation getCalculatedDropLocation(Widget container, VDragEvent event) {
        return super.getHorizontalDropLocation(container, event);
    }

    @Override
    protected HorizontalDropLocation getHorizontalDropLocation(Widget container, VDragEvent event) {
        // Passes this layout as the strategy, so DndUtil can fall back on
        // getCalculatedDropLocation.
        return DndUtil.getDropLocation(container, event, this);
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
        // Hides the bar and selects the layout before the superclass processes the enter.
        VInfoBar.getInstance().setInfoBarVisible(false);

        VPaper.getInstance().selectComponent(Util.findConnectorFor(this), false);

        super.postEnterHook(drag);
    }

    @Override
    protected void postLeaveHook(VDragEvent drag) {
        // The bar is shown only after the superclass has handled the leave.
        super.postLeaveHook(drag);
        VInfoBar.getInstance().setInfoBarVisible(true);
    }
}
