package fi.jasoft.dragdroplayouts.client.ui.tabsheet;

import com.vaadin.shared.ui.tabsheet.TabsheetState;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Stand-in for DragDropLayouts: shared state of the drag and drop tab sheet. The client reads
 * the drag
 * mode and the horizontal drop ratio of the tabs.
 */
public class DDTabSheetState extends TabsheetState {

    public LayoutDragMode dragMode = LayoutDragMode.NONE;

    /**
     * Fraction of a child's width at its left and at its right that counts as LEFT and RIGHT; the
     * rest is CENTER. 0.5 gives only LEFT and RIGHT, 0 only CENTER.
     */
    public float componentHorizontalDropRatio = 1f / 3;
}
