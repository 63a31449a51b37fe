package fi.jasoft.dragdroplayouts.client.ui.gridlayout;

import com.vaadin.shared.ui.gridlayout.GridLayoutState;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Stand-in for DragDropLayouts: shared state of the drag and drop grid layout. The client reads
 * the drag
 * mode.
 */
public class DDGridLayoutState extends GridLayoutState {

    public LayoutDragMode dragMode = LayoutDragMode.NONE;
}
