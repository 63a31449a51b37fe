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

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Drop handler of a layout widget. On every move it lets the layout compute
 * the drop details (the child hovered, the index, the location), validates
 * them against the accept criterion and then emphasizes the hovered child.
 * The layout's enter, leave and drop hooks are called as the drag goes on.
 */
public class VDDDropHandler extends VAbstractDropHandler {

    private final ComponentConnector connector;
    private final Function<VDragEvent, Widget> updateDropDetails;
    private final BiConsumer<Widget, VDragEvent> emphasis;
    private final Consumer<VDragEvent> postEnterHook;
    private final Consumer<VDragEvent> postLeaveHook;
    private final Predicate<VDragEvent> postDropHook;

    /**
     * The child widget found under the mouse by the last update, or the
     * layout itself.
     */
    private Widget over;

    /**
     * @param updateDropDetails
     *            puts the drop details of the drag's current position into
     *            {@link VDragEvent#getDropDetails()} and returns the widget
     *            hovered: a child, or the layout when over no child
     * @param emphasis
     *            shows where the drop would go; a null widget removes the
     *            emphasis
     * @param postDropHook
     *            returns false to cancel the drop
     */
    public VDDDropHandler(ComponentConnector connector,
            Function<VDragEvent, Widget> updateDropDetails,
            BiConsumer<Widget, VDragEvent> emphasis,
            Consumer<VDragEvent> postEnterHook,
            Consumer<VDragEvent> postLeaveHook,
            Predicate<VDragEvent> postDropHook) {
        this.connector = connector;
        this.updateDropDetails = updateDropDetails;
        this.emphasis = emphasis;
        this.postEnterHook = postEnterHook;
        this.postLeaveHook = postLeaveHook;
        this.postDropHook = postDropHook;
    }

    @Override
    public void dragEnter(VDragEvent drag) {
        if (!connector.isEnabled()) {
            return;
        }
        over = updateDropDetails.apply(drag);
        postEnterHook.accept(drag);
        validate(event -> dragAccepted(drag), drag);
    }

    @Override
    public void dragOver(VDragEvent drag) {
        if (!connector.isEnabled()) {
            return;
        }
        over = updateDropDetails.apply(drag);
        validate(event -> dragAccepted(drag), drag);
    }

    @Override
    public void dragLeave(VDragEvent drag) {
        over = null;
        emphasis.accept(null, drag);
        postLeaveHook.accept(drag);
    }

    @Override
    public boolean drop(VDragEvent drag) {
        if (!connector.isEnabled()) {
            return false;
        }
        updateDropDetails.apply(drag);
        over = null;
        emphasis.accept(null, drag);
        if (!postDropHook.test(drag)) {
            return false;
        }
        return super.drop(drag);
    }

    @Override
    protected void dragAccepted(VDragEvent drag) {
        emphasis.accept(over, drag);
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
