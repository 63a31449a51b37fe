/*
 * Stand-in for DragDropLayouts: the widget of the drag and drop grid layout.
 */
package fi.jasoft.dragdroplayouts.client.ui.gridlayout;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ui.VGridLayout;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.client.ui.dd.VDropHandler;
import com.vaadin.client.ui.dd.VHasDropHandler;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.VDDDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutSupport;
import fi.jasoft.dragdroplayouts.client.ui.VDDPart;

/**
 * Grid layout whose children can be dragged and that takes drops. The drop
 * details are the row and the column of the cell under the pointer, or of the
 * nearest cell.
 */
public class VDDGridLayout extends VGridLayout implements VHasDropHandler {

    private final VDDLayoutSupport support = new VDDLayoutSupport(this);

    /**
     * Joins the widget to its connector for drag and drop.
     */
    public void initDragAndDrop(ComponentConnector connector) {
        support.init(connector, new VDDDropHandler(connector,
                this::updateDropDetails, this::emphasis, this::postEnterHook,
                this::postLeaveHook, this::postDropHook), getElement());
    }

    public VDDLayoutSupport getDragAndDropSupport() {
        return support;
    }

    @Override
    public VDropHandler getDropHandler() {
        return support.getDropHandler();
    }

    public void setDragMode(LayoutDragMode dragMode) {
        support.setDragMode(dragMode);
    }

    /**
     * Shows where the drop would go over the given part; null removes it.
     */
    protected void emphasis(Widget container, VDragEvent event) {
        support.emphasis(container, null);
    }

    protected boolean postDropHook(VDragEvent drag) {
        return true;
    }

    protected void postEnterHook(VDragEvent drag) {
    }

    protected void postLeaveHook(VDragEvent drag) {
    }

    /**
     * Puts the drop details of the pointer's position into the drag.
     *
     * @return the part of the layout under the pointer
     */
    protected Widget updateDropDetails(VDragEvent drag) {
        NativeEvent event = drag.getCurrentGwtEvent();
        Widget over = this;
        int overRow = -1;
        int overColumn = -1;
        if (event != null && rowHeights != null && columnWidths != null) {
            int x = VDDLayoutSupport.getPageX(event);
            int y = VDDLayoutSupport.getPageY(event);
            long best = Long.MAX_VALUE;
            for (int row = 0; row < rowHeights.length; row++) {
                for (int column = 0; column < columnWidths.length; column++) {
                    Cell cell = getCell(row, column);
                    if (cell == null || cell.slot == null) {
                        continue;
                    }
                    Element wrapper = cell.slot.getWrapperElement();
                    long dx = Math.max(0, Math.max(wrapper.getAbsoluteLeft() - x,
                            x - wrapper.getAbsoluteRight()));
                    long dy = Math.max(0, Math.max(wrapper.getAbsoluteTop() - y,
                            y - wrapper.getAbsoluteBottom()));
                    if (dx * dx + dy * dy < best) {
                        best = dx * dx + dy * dy;
                        overRow = row;
                        overColumn = column;
                        over = new VDDPart(wrapper);
                    }
                }
            }
        }
        // Only the row and column go into the drop details, and cells with no component are
        // skipped in favour of the nearest filled cell. The library's grid layout also sends the
        // horizontal and vertical drop location within the cell and whether the cell is empty.
        drag.getDropDetails().put(Constants.DROP_DETAIL_ROW, overRow);
        drag.getDropDetails().put(Constants.DROP_DETAIL_COLUMN, overColumn);
        return over;
    }
}
