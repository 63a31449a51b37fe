package fi.jasoft.dragdroplayouts.client.ui;

/**
 * Stand-in for DragDropLayouts: how the children of a drag and drop layout can be dragged. Shared
 * by the server layouts and the client connectors, which read it from the layout's state field
 * {@code dragMode}.
 */
public enum LayoutDragMode {

    /**
     * The children cannot be dragged.
     */
    NONE,

    /**
     * A child is dragged as a copy of its element (the drag image); the child itself stays in
     * place until the server moves it.
     */
    CLONE
}
