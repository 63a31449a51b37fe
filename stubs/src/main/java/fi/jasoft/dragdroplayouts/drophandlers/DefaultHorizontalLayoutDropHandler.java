package fi.jasoft.dragdroplayouts.drophandlers;

/**
 * Stand-in for DragDropLayouts: the default drop handler of the drag and drop horizontal layouts
 * (Vaadin 8 and 7). The drop
 * steps are left to the designer's handler that extends it.
 */
public class DefaultHorizontalLayoutDropHandler extends AbstractDefaultLayoutDropHandler {
}
