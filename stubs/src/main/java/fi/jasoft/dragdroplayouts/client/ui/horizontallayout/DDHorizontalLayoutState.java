package fi.jasoft.dragdroplayouts.client.ui.horizontallayout;

import com.vaadin.shared.ui.orderedlayout.HorizontalLayoutState;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Stand-in for DragDropLayouts: shared state of the drag and drop horizontal layouts (Vaadin 8
 * and 7). The client reads the drag
 * mode and the horizontal drop ratio of the children.
 */
public class DDHorizontalLayoutState extends HorizontalLayoutState {

    public LayoutDragMode dragMode = LayoutDragMode.NONE;

    /**
     * Fraction of a child's width at its left and at its right that counts as LEFT and RIGHT; the
     * rest is CENTER. 0.5 gives only LEFT and RIGHT, 0 only CENTER.
     */
    public float componentHorizontalDropRatio = 1f / 3;
}
