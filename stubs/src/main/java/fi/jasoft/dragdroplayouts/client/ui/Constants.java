package fi.jasoft.dragdroplayouts.client.ui;

/**
 * Stand-in for DragDropLayouts: the names of the variables that the client sends with a drop, read
 * by the server layouts' target details and transferables.
 * <p>
 * A drag that starts in a drag and drop layout has that layout as its drag source (the
 * {@code VTransferable}'s drag source) and carries the dragged child connector in the transferable
 * under {@link #TRANSFERABLE_DETAIL_COMPONENT}. A drop of browser (HTML5) data, e.g. a palette item
 * dragged from the IDE, has no drag source and carries the dragged text in the transferable under
 * {@link #TRANSFERABLE_DETAIL_HTML5_TEXT}, as Vaadin's drag and drop wrapper does. The drop details
 * (the {@code VDragEvent}'s drop details) carry the names below; a layout reads only those that
 * concern it.
 */
public interface Constants {

    /**
     * Transferable: the dragged child component (a connector).
     */
    public static final String TRANSFERABLE_DETAIL_COMPONENT = "component";

    /**
     * Transferable: the browser's "text/plain" data of an HTML5 drop (String).
     */
    public static final String TRANSFERABLE_DETAIL_HTML5_TEXT = "text/plain";

    /**
     * Drop detail: index of the child the drop is over in the layout's child order (Integer), or
     * -1 (or absent) when the drop is over no child, e.g. on an empty layout.
     */
    public static final String DROP_DETAIL_INDEX = "index";

    /**
     * Drop detail: the {@code VerticalDropLocation} name (TOP, MIDDLE, BOTTOM) over the hovered
     * child or slot, computed with the state's vertical drop ratio where the layout has one.
     */
    public static final String DROP_DETAIL_VERTICAL_DROP_LOCATION = "vdetail";

    /**
     * Drop detail: the {@code HorizontalDropLocation} name (LEFT, CENTER, RIGHT) over the hovered
     * child or slot, computed with the state's horizontal drop ratio where the layout has one.
     */
    public static final String DROP_DETAIL_HORIZONTAL_DROP_LOCATION = "hdetail";

    /**
     * Drop detail (grid layout): the row of the cell the drop is over (Integer).
     */
    public static final String DROP_DETAIL_ROW = "row";

    /**
     * Drop detail (grid layout): the column of the cell the drop is over (Integer).
     */
    public static final String DROP_DETAIL_COLUMN = "column";

    /**
     * Drop detail (absolute layout): the left edge of the dropped component relative to the
     * layout's left edge, in pixels (Integer).
     */
    public static final String DROP_DETAIL_RELATIVE_LEFT = "relativeLeft";

    /**
     * Drop detail (absolute layout): the top edge of the dropped component relative to the
     * layout's top edge, in pixels (Integer).
     */
    public static final String DROP_DETAIL_RELATIVE_TOP = "relativeTop";
}
