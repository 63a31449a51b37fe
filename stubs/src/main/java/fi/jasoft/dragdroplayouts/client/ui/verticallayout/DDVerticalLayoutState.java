package fi.jasoft.dragdroplayouts.client.ui.verticallayout;

import com.vaadin.shared.ui.orderedlayout.VerticalLayoutState;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Stand-in for DragDropLayouts: shared state of the drag and drop vertical layouts (Vaadin 8 and
 * 7). The client reads the drag
 * mode and the vertical drop ratio of the children.
 */
public class DDVerticalLayoutState extends VerticalLayoutState {

    public LayoutDragMode dragMode = LayoutDragMode.NONE;

    /**
     * Fraction of a child's height at its top and at its bottom that counts as TOP and BOTTOM; the
     * rest is MIDDLE. 0.5 gives only TOP and BOTTOM, 0 only MIDDLE.
     */
    public float componentVerticalDropRatio = 1f / 3;
}
