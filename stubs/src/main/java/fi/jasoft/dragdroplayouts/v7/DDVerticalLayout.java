package fi.jasoft.dragdroplayouts.v7;

import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.v7.ui.VerticalLayout;

import fi.jasoft.dragdroplayouts.DDLayout;
import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.verticallayout.DDVerticalLayoutState;

import java.util.Map;

/**
 * Stand-in for DragDropLayouts: a Vaadin 7 (compatibility) vertical layout whose children can be
 * dragged (by its drag mode) and
 * that takes drops through its drop handler, on Vaadin's own drag and drop. It is the drag
 * source of its children's drags and paints its drop handler's accept criterion for the client.
 * The client sends the drop details {@link Constants#DROP_DETAIL_INDEX} and {@link
 * Constants#DROP_DETAIL_VERTICAL_DROP_LOCATION}.
 */
public class DDVerticalLayout extends VerticalLayout implements DDLayout {

    private DropHandler dropHandler;

    public void setDragMode(LayoutDragMode dragMode) {
        getState().dragMode = dragMode;
    }

    public void setComponentVerticalDropRatio(float ratio) {
        getState().componentVerticalDropRatio = ratio;
    }

    public void setDropHandler(DropHandler dropHandler) {
        this.dropHandler = dropHandler;
        markAsDirty();
    }

    @Override
    public DropHandler getDropHandler() {
        return dropHandler;
    }

    @Override
    public TargetDetails translateDropTargetDetails(
            Map<String, Object> clientVariables) {
        return new fi.jasoft.dragdroplayouts.DDVerticalLayout.VerticalLayoutTargetDetails(
                this, clientVariables);
    }

    @Override
    protected DDVerticalLayoutState getState() {
        return (DDVerticalLayoutState) super.getState();
    }
}
