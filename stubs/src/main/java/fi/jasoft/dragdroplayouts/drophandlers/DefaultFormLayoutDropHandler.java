package fi.jasoft.dragdroplayouts.drophandlers;

/**
 * Stand-in for DragDropLayouts: the default drop handler of the drag and drop form layout. The drop
 * steps are left to the designer's handler that extends it.
 */
public class DefaultFormLayoutDropHandler extends AbstractDefaultLayoutDropHandler {
}
