package fi.jasoft.dragdroplayouts.client.ui.horizontalsplitpanel;

import com.vaadin.shared.ui.splitpanel.HorizontalSplitPanelState;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Stand-in for DragDropLayouts: shared state of the drag and drop horizontal split panel. The
 * client reads the drag
 * mode; the drop location is LEFT over the first half, RIGHT over the second.
 */
public class DDHorizontalSplitPanelState extends HorizontalSplitPanelState {

    public LayoutDragMode dragMode = LayoutDragMode.NONE;
}
