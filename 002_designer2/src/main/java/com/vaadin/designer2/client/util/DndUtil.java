/*
 * Static helpers for layout drag and drop in the designer client. They find the connector that
 * owns a widget, choose which widget a drop-location strategy measures against, and select a
 * component once the server connection is idle.
 */
package com.vaadin.designer2.client.util;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.HasComponentsConnector;
import com.vaadin.client.Util;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.designer2.client.layouts.DropLocationCalculationStrategy;
import com.vaadin.designer2.client.ui.components.root.VPaper;

/**
 * Provides common functions for aiding in the use of layout drop operations
 *
 */
public final class DndUtil {

    private DndUtil() {
    }

    /**
     * Recursion climbs one parent per call, so the nearest enclosing widget that has a connector
     * is returned.
     */
    public static ComponentConnector getContainingConnector(Widget w) {
        ComponentConnector componentConnector = Util.findConnectorFor(w);
        if (componentConnector == null) {
            return getContainingConnector(w.getParent());
        }

        return componentConnector;
    }

    public static <T> T getDropLocation(Widget container, VDragEvent drag,
            DropLocationCalculationStrategy<T> strategy) {

        // Without a live browser event there is nothing to refine, so the strategy measures
        // against the container itself.
        if (drag == null || drag.getCurrentGwtEvent() == null) {
            return strategy.getCalculatedDropLocation(container, drag);
        } else {
            ComponentConnector connector = getContainingConnector(container);
            Widget connWidget = null;
            if (connector instanceof HasComponentsConnector) {
                // The loop never breaks, so when several child widgets lie inside the container,
                // the last one in getChildComponents order wins.
                for (ComponentConnector child : ((HasComponentsConnector) connector).getChildComponents()) {
                    Widget widget = child.getWidget();
                    if (container.getElement().isOrHasChild(widget.getElement())) {
                        connWidget = widget;
                    }
                }
            }
            // If no child widget lies inside the container, or the connector has no children, the
            // container is used as the fallback.
            if (connWidget == null) {
                return strategy.getCalculatedDropLocation(container, drag);
            } else {
                return strategy.getCalculatedDropLocation(connWidget, drag);
            }
        }
    }

    public static void selectDeferred(final ComponentConnector connector) {
        // Retry until no server request is in progress
        final Scheduler.RepeatingCommand repeating = new Scheduler.RepeatingCommand() {

            @Override
            public boolean execute() {
                ApplicationConnection ac = connector.getConnection();
                // Returning false stops the repeating command once the selection is made, and
                // returning true polls again.
                if (!isRequestActive(ac)) {
                    VPaper.getInstance().selectComponent(connector);
                    return false;
                }
                return true;
            }
        };
        // The check reruns every 30 ms until the connection reports no active request.
        Scheduler.get().scheduleFixedDelay(repeating, 30);
    }

    /**
     * Reads ApplicationConnection.isActive through JSNI.
     */
    public static native boolean isRequestActive(
            ApplicationConnection client) /*-{
		return client.@com.vaadin.client.ApplicationConnection::isActive()();
    }-*/;

}
