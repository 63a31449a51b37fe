package fi.jasoft.dragdroplayouts.client.ui.verticalsplitpanel;

import com.vaadin.shared.ui.splitpanel.VerticalSplitPanelState;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Stand-in for DragDropLayouts: shared state of the drag and drop vertical split panel. The
 * client reads the drag
 * mode; the drop location is TOP over the first half, BOTTOM over the second.
 */
public class DDVerticalSplitPanelState extends VerticalSplitPanelState {

    public LayoutDragMode dragMode = LayoutDragMode.NONE;
}
