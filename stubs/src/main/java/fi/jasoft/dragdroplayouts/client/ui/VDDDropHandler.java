/*
 * Stand-in for DragDropLayouts: the drop handler every drag and drop layout
 * widget of this stand-in uses, built on Vaadin's VDragAndDropManager.
 */
package fi.jasoft.dragdroplayouts.client.ui;

import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ui.dd.VAbstractDropHandler;
import com.vaadin.client.ui.dd.VDragEvent;

/**
 * Drop handler of a layout widget. On every move it lets the layout compute
 * the drop details (the child hovered, the index, the location), validates
 * them against the accept criterion and then emphasizes the hovered child.
 * The layout's enter, leave and drop hooks are called as the drag goes on.
 */
public abstract class VDDDropHandler extends VAbstractDropHandler {

    private final ComponentConnector connector;

    /**
     * The child widget found under the mouse by the last update, or the
     * layout itself.
     */
    private Widget over;

    public VDDDropHandler(ComponentConnector connector) {
        this.connector = connector;
    }

    /**
     * Puts the drop details of the drag's current position into
     * {@link VDragEvent#getDropDetails()}.
     *
     * @return the widget hovered: a child, or the layout when over no child
     */
    protected abstract Widget updateDropDetails(VDragEvent drag);

    /**
     * Shows where the drop would go; null removes the emphasis.
     */
    protected abstract void emphasis(Widget over, VDragEvent drag);

    protected abstract void postEnterHook(VDragEvent drag);

    protected abstract void postLeaveHook(VDragEvent drag);

    /**
     * @return false to cancel the drop
     */
    protected abstract boolean postDropHook(VDragEvent drag);

    @Override
    public void dragEnter(VDragEvent drag) {
        if (!connector.isEnabled()) {
            return;
        }
        over = updateDropDetails(drag);
        postEnterHook(drag);
        validate(event -> dragAccepted(drag), drag);
    }

    @Override
    public void dragOver(VDragEvent drag) {
        if (!connector.isEnabled()) {
            return;
        }
        over = updateDropDetails(drag);
        validate(event -> dragAccepted(drag), drag);
    }

    @Override
    public void dragLeave(VDragEvent drag) {
        over = null;
        emphasis(null, drag);
        postLeaveHook(drag);
    }

    @Override
    public boolean drop(VDragEvent drag) {
        if (!connector.isEnabled()) {
            return false;
        }
        updateDropDetails(drag);
        over = null;
        emphasis(null, drag);
        if (!postDropHook(drag)) {
            return false;
        }
        return super.drop(drag);
    }

    @Override
    protected void dragAccepted(VDragEvent drag) {
        emphasis(over, drag);
    }

    @Override
    public ComponentConnector getConnector() {
        return connector;
    }

    @Override
    public ApplicationConnection getApplicationConnection() {
        return connector.getConnection();
    }
}
