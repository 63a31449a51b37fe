package fi.jasoft.dragdroplayouts.details;

import com.vaadin.event.dd.DropTarget;
import com.vaadin.event.dd.TargetDetailsImpl;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.Constants;

import java.util.Map;

/**
 * Stand-in for DragDropLayouts: target details of a drop on a drag and drop layout, read from the
 * drop details the client sends (names in {@link Constants}).
 */
public abstract class AbstractLayoutTargetDetails extends TargetDetailsImpl {

    protected AbstractLayoutTargetDetails(DropTarget dropTarget,
            Map<String, Object> rawDropData) {
        super(rawDropData, dropTarget);
    }

    /**
     * The integer drop detail of the given name, or -1 when it is missing.
     */
    protected int getInt(String name) {
        Object value = getData(name);
        return value instanceof Number ? ((Number) value).intValue() : -1;
    }

    /**
     * The vertical drop location, or null when the client sent none.
     */
    protected VerticalDropLocation getVerticalDropLocation() {
        Object value = getData(Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION);
        return value == null ? null : VerticalDropLocation.valueOf(value.toString());
    }

    /**
     * The horizontal drop location, or null when the client sent none.
     */
    protected HorizontalDropLocation getHorizontalDropLocation() {
        Object value = getData(Constants.DROP_DETAIL_HORIZONTAL_DROP_LOCATION);
        return value == null ? null : HorizontalDropLocation.valueOf(value.toString());
    }
}
