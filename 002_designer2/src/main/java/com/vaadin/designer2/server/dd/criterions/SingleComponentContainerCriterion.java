/*
 * Drop accept criterion that lets a component be dropped into a single-component container only
 * when the container is empty or shows just a layout placeholder. Any target that is not such a
 * container is accepted. The class holds no state and its constructor is private, so the one
 * shared instance is used through get().
 */
package com.vaadin.designer2.server.dd.criterions;

import com.vaadin.designer2.server.components.LayoutPlaceHolder;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.acceptcriteria.ClientSideCriterion;
import com.vaadin.ui.Component;
import com.vaadin.ui.SingleComponentContainer;

/**
 * Accepts a drop on a single-component container only while it is empty or holds just a
 * placeholder. Checked on the client by VSingleComponentContainerCriterion, and again on drop.
 */
public final class SingleComponentContainerCriterion extends ClientSideCriterion {

    private static final SingleComponentContainerCriterion INSTANCE =
            new SingleComponentContainerCriterion();

    private SingleComponentContainerCriterion() {
    }

    public static SingleComponentContainerCriterion get() {
        return INSTANCE;
    }

    @Override
    public boolean accept(DragAndDropEvent dragEvent) {
        Component target = dragEvent.getTargetDetails().getTarget();
        if (target instanceof SingleComponentContainer) {
            Component content = ((SingleComponentContainer) target).getContent();
            return content == null || content instanceof LayoutPlaceHolder;
        }
        return true;
    }
}
