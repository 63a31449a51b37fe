/*
 * Client-side drag-and-drop accept check. It asks the drag-and-drop manager for the current drop
 * handler's connector. When that connector is a single-component container, the drop is let
 * through only if the container has no child or its first child is a layout placeholder connector.
 */
package com.vaadin.designer2.client.criterions;

import com.vaadin.client.ComponentConnector;
import com.vaadin.client.UIDL;
import com.vaadin.client.ui.AbstractSingleComponentContainerConnector;
import com.vaadin.client.ui.dd.VAcceptCriterion;
import com.vaadin.client.ui.dd.VDragAndDropManager;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.designer2.client.ui.LayoutPlaceHolderConnector;
import com.vaadin.designer2.server.dd.criterions.SingleComponentContainerCriterion;
import com.vaadin.shared.ui.dd.AcceptCriterion;

/**
 * Client side counterpart of the AcceptCriterion defined by
 * {@link com.vaadin.designer2.server.dd.criterions.SingleComponentContainerCriterion}
 * .
 *
 */
@AcceptCriterion(SingleComponentContainerCriterion.class)
public class VSingleComponentContainerCriterion extends VAcceptCriterion {

    @Override
    protected boolean accept(VDragEvent e, UIDL uidl) {
        ComponentConnector c = VDragAndDropManager.get()
                .getCurrentDropHandler().getConnector();
        if (c instanceof AbstractSingleComponentContainerConnector) {
            AbstractSingleComponentContainerConnector connector = (AbstractSingleComponentContainerConnector) c;
            // accept only when empty or holding just a place holder
            return connector.getChildComponents().isEmpty()
                    || connector.getChildComponents()
                            .get(0) instanceof LayoutPlaceHolderConnector;
        }
        // Drop targets that are not single-component containers are not restricted by this
        // criterion, so the drop is accepted.
        return true;
    }
}
