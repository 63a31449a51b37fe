/*
 * Turns a drag-and-drop event over an ordered layout into an insertion index and passes the
 * reorder, move or palette drop on to DropUtil together with the designer UI. The drop details are
 * read by reflection through the no-argument methods getOverIndex and getDropLocation, so this
 * works with any details class that offers both. Each of the three handlers calls
 * extractPlacementIdx. The HTML5 path first checks the dragged class name and snippet and does
 * nothing if either is null.
 */
package com.vaadin.designer2.server.dd;

import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

import java.lang.reflect.InvocationTargetException;

public final class OrderedLayoutDropUtil {

    /**
     * Hovering over child 2 with TOP or LEFT gives 2, so the component goes before it; MIDDLE or
     * BOTTOM, or CENTER or RIGHT, gives 3, so it goes after it.
     */
    public static int extractPlacementIdx(DragAndDropEvent event) {
        TargetDetails details = event.getTargetDetails();
        // derive target index. ext enables dropping on cell borders, so
        // do rounding to get between cells.
        final int idx = (int) invoke("getOverIndex", details);

        Object dropLocation = invoke(
                "getDropLocation", details);

        int placementIdx;
        if (dropLocation instanceof VerticalDropLocation) {
            VerticalDropLocation loc = (VerticalDropLocation) dropLocation;
            placementIdx = idx;
            if (loc == VerticalDropLocation.MIDDLE
                    || loc == VerticalDropLocation.BOTTOM) {
                placementIdx++;
            }
        } else if (dropLocation instanceof HorizontalDropLocation) {
            HorizontalDropLocation loc = (HorizontalDropLocation) dropLocation;
            placementIdx = idx;
            if (loc == HorizontalDropLocation.CENTER
                    || loc == HorizontalDropLocation.RIGHT) {
                placementIdx++;
            }
        } else {
            // Any other location object, and null, ends up here because instanceof is false for
            // null.
            throw new RuntimeException("Drop location missing.");
        }
        return placementIdx;
    }

    public static void handleComponentReordering(DragAndDropEvent event) {
        TargetDetails details = event.getTargetDetails();
        // The target is cast without a check, so these helpers only work when the drop target is
        // an ordered layout.
        AbstractOrderedLayout layout = (AbstractOrderedLayout) details.getTarget();
        int idx = extractPlacementIdx(event);
        LayoutBoundTransferable transferable = (LayoutBoundTransferable) event
                .getTransferable();
        Component component = transferable.getComponent();
        // The UI is taken from the dragged component, which is already attached somewhere in the
        // design.
        DropUtil.handleComponentReordering((AbstractDesignerUI) component.getUI(),
                component, layout, idx);
    }

    public static void handleDropFromLayout(DragAndDropEvent event) {
        TargetDetails details = event.getTargetDetails();
        AbstractOrderedLayout layout = (AbstractOrderedLayout) details.getTarget();
        LayoutBoundTransferable transferable = (LayoutBoundTransferable) event
                .getTransferable();
        Component component = transferable.getComponent();
        int index = extractPlacementIdx(event);
        DropUtil.handleDropFromLayout((AbstractDesignerUI) component.getUI(),
                component, layout, index);
    }

    public static void handleHTML5Drop(DragAndDropEvent event) {
        String className = DropUtil.getComponentClassName(event);
        String snippet = DropUtil.getComponentSnippet(event);
        if (className == null || snippet == null) {
            /*
             * Can happen when HTML5 drag'n'drop involves dragging a file from
             * or other entity from the desktop, or originates elsewhere.
             */
            return;
        }

        TargetDetails details = event.getTargetDetails();
        AbstractOrderedLayout layout = (AbstractOrderedLayout) details.getTarget();
        int index = extractPlacementIdx(event);
        // The UI comes from the layout here because a palette drop has no existing component to
        // ask.
        DropUtil.handleHTML5Drop((AbstractDesignerUI) layout.getUI(), layout,
                snippet, index);
    }

    /**
     * Finds a public no-argument method by name on the runtime class and calls it. Every
     * reflective failure is wrapped in an unchecked RuntimeException, so callers need no try
     * block.
     */
    private static Object invoke(String method, Object target) {
        try {
            return target.getClass().getMethod(method).invoke(target);
        } catch (IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | NoSuchMethodException
                | SecurityException e) {
            throw new RuntimeException(e);
        }
    }
}
