package fi.jasoft.dragdroplayouts.client.ui.absolutelayout;

import com.vaadin.shared.ui.absolutelayout.AbsoluteLayoutState;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Stand-in for DragDropLayouts: shared state of the drag and drop absolute layout. The client
 * reads the drag
 * mode.
 */
public class DDAbsoluteLayoutState extends AbsoluteLayoutState {

    public LayoutDragMode dragMode = LayoutDragMode.NONE;
}
