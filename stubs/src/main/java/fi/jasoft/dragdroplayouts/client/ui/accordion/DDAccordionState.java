package fi.jasoft.dragdroplayouts.client.ui.accordion;

import com.vaadin.shared.ui.accordion.AccordionState;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Stand-in for DragDropLayouts: shared state of the drag and drop accordion. The client reads
 * the drag
 * mode and the vertical drop ratio of the tabs.
 */
public class DDAccordionState extends AccordionState {

    public LayoutDragMode dragMode = LayoutDragMode.NONE;

    /**
     * Fraction of a child's height at its top and at its bottom that counts as TOP and BOTTOM; the
     * rest is MIDDLE. 0.5 gives only TOP and BOTTOM, 0 only MIDDLE.
     */
    public float componentVerticalDropRatio = 1f / 3;
}
