package fi.jasoft.dragdroplayouts.events;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.acceptcriteria.ClientSideCriterion;
import com.vaadin.server.PaintException;
import com.vaadin.server.PaintTarget;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.Constants;

/**
 * Stand-in for DragDropLayouts: accepts a drop whose horizontal drop location is the given one. It
 * is painted with the attribute {@code location} (the location name); the client criterion compares
 * it with the drop detail {@link Constants#DROP_DETAIL_HORIZONTAL_DROP_LOCATION}, and the server
 * does the same on drop.
 */
public class HorizontalLocationIs extends ClientSideCriterion {

    /**
     * This stub defines only CENTER; DragDropLayouts also offers LEFT and RIGHT criteria.
     */
    public static final HorizontalLocationIs CENTER = new HorizontalLocationIs(
            HorizontalDropLocation.CENTER);

    private final HorizontalDropLocation location;

    private HorizontalLocationIs(HorizontalDropLocation location) {
        this.location = location;
    }

    @Override
    protected void paintContent(PaintTarget target) throws PaintException {
        super.paintContent(target);
        target.addAttribute("location", location.name());
    }

    @Override
    public boolean accept(DragAndDropEvent dragEvent) {
        Object value = dragEvent.getTargetDetails()
                .getData(Constants.DROP_DETAIL_HORIZONTAL_DROP_LOCATION);
        return location.name().equals(value);
    }
}
