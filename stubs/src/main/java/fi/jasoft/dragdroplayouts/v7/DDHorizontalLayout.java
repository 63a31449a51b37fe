package fi.jasoft.dragdroplayouts.v7;

import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.v7.ui.HorizontalLayout;

import fi.jasoft.dragdroplayouts.DDLayout;
import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.horizontallayout.DDHorizontalLayoutState;

import java.util.Map;

/**
 * Stand-in for DragDropLayouts: a Vaadin 7 (compatibility) horizontal layout whose children can
 * be dragged (by its drag mode) and
 * that takes drops through its drop handler, on Vaadin's own drag and drop. It is the drag
 * source of its children's drags and paints its drop handler's accept criterion for the client.
 * The client sends the drop details {@link Constants#DROP_DETAIL_INDEX} and {@link
 * Constants#DROP_DETAIL_HORIZONTAL_DROP_LOCATION}.
 */
public class DDHorizontalLayout extends HorizontalLayout implements DDLayout {

    private DropHandler dropHandler;

    public void setDragMode(LayoutDragMode dragMode) {
        getState().dragMode = dragMode;
    }

    public void setComponentHorizontalDropRatio(float ratio) {
        getState().componentHorizontalDropRatio = ratio;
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
        return new fi.jasoft.dragdroplayouts.DDHorizontalLayout.HorizontalLayoutTargetDetails(
                this, clientVariables);
    }

    @Override
    protected DDHorizontalLayoutState getState() {
        return (DDHorizontalLayoutState) super.getState();
    }
}
