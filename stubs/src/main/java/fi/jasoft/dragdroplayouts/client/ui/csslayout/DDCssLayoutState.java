package fi.jasoft.dragdroplayouts.client.ui.csslayout;

import com.vaadin.shared.ui.csslayout.CssLayoutState;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Stand-in for DragDropLayouts: shared state of the drag and drop css layout. The client reads
 * the drag
 * mode.
 */
public class DDCssLayoutState extends CssLayoutState {

    public LayoutDragMode dragMode = LayoutDragMode.NONE;
}
