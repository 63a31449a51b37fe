package fi.jasoft.dragdroplayouts.drophandlers;

/**
 * Stand-in for DragDropLayouts: the default drop handler of the drag and drop vertical layouts
 * (Vaadin 8 and 7). The drop
 * steps are left to the designer's handler that extends it.
 */
public class DefaultVerticalLayoutDropHandler extends AbstractDefaultLayoutDropHandler {
}
