/*
 * Stand-in for DragDropLayouts: what every drag and drop layout widget of the
 * stand-in holds: drag start, drop handler, HTML5 drops and the accept rules.
 */
package fi.jasoft.dragdroplayouts.client.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.UIDL;
import com.vaadin.client.WidgetUtil;

import java.util.Iterator;

/**
 * Joins a layout widget to its connector for drag and drop.
 */
public class VDDLayoutSupport {

    private final VDDDragSupport dragSupport;
    private VDDDropHandler dropHandler;

    public VDDLayoutSupport(Widget layout) {
        dragSupport = new VDDDragSupport(layout);
    }

    public VDDLayoutSupport(VDDDragSupport dragSupport) {
        this.dragSupport = dragSupport;
    }

    /**
     * Sets the connector and the drop handler, and listens to HTML5 drops on
     * the element.
     */
    public void init(ComponentConnector connector, VDDDropHandler dropHandler,
            Element element) {
        dragSupport.setConnector(connector);
        this.dropHandler = dropHandler;
        new VDDHtml5Support(element, dropHandler);
    }

    public VDDDropHandler getDropHandler() {
        return dropHandler;
    }

    public void setDragMode(LayoutDragMode dragMode) {
        dragSupport.setDragMode(dragMode);
    }

    /**
     * Takes the accept criterion the server painted (tag {@code -ac}), if
     * any.
     */
    public void updateAcceptRules(UIDL uidl) {
        if (dropHandler == null) {
            return;
        }
        Iterator<Object> children = uidl.iterator();
        while (children.hasNext()) {
            Object child = children.next();
            if (child instanceof UIDL && "-ac".equals(((UIDL) child).getTag())) {
                dropHandler.updateAcceptRules((UIDL) child);
                return;
            }
        }
    }

    /**
     * @return true if the event's pointer is above the bottom of the element
     */
    public static boolean isAbove(NativeEvent event, Element element) {
        return WidgetUtil.getTouchOrMouseClientY(event) < element
                .getAbsoluteTop() - com.google.gwt.user.client.Window.getScrollTop()
                + element.getOffsetHeight();
    }

    /**
     * @return true if the event's pointer is left of the right edge of the
     *         element
     */
    public static boolean isLeftOf(NativeEvent event, Element element) {
        return WidgetUtil.getTouchOrMouseClientX(event) < element
                .getAbsoluteLeft() - com.google.gwt.user.client.Window.getScrollLeft()
                + element.getOffsetWidth();
    }

    /**
     * @return true if the event's pointer is inside the element's box
     */
    public static boolean contains(NativeEvent event, Element element) {
        int x = WidgetUtil.getTouchOrMouseClientX(event)
                + com.google.gwt.user.client.Window.getScrollLeft();
        int y = WidgetUtil.getTouchOrMouseClientY(event)
                + com.google.gwt.user.client.Window.getScrollTop();
        int left = element.getAbsoluteLeft();
        int top = element.getAbsoluteTop();
        return x >= left && x < left + element.getOffsetWidth() && y >= top
                && y < top + element.getOffsetHeight();
    }
}
