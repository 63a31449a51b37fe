/*
 * Stand-in for DragDropLayouts: the client side of the HorizontalLocationIs
 * accept criterion.
 */
package fi.jasoft.dragdroplayouts.client.ui;

import com.vaadin.client.UIDL;
import com.vaadin.client.ui.dd.VAcceptCriterion;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.shared.ui.dd.AcceptCriterion;

import fi.jasoft.dragdroplayouts.events.HorizontalLocationIs;

/**
 * Accepts a drag whose horizontal drop location, the drop detail
 * {@link Constants#DROP_DETAIL_HORIZONTAL_DROP_LOCATION} the layout put into
 * the drag, is the one the server painted as {@code location}.
 */
@AcceptCriterion(HorizontalLocationIs.class)
public class VHorizontalLocationIs extends VAcceptCriterion {

    @Override
    protected boolean accept(VDragEvent drag, UIDL configuration) {
        return configuration.getStringAttribute("location").equals(drag
                .getDropDetails()
                .get(Constants.DROP_DETAIL_HORIZONTAL_DROP_LOCATION));
    }
}
