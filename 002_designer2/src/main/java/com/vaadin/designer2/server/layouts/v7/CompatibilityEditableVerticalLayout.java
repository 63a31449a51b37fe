/*
 * A drag-and-drop vertical layout for the editor that clones dragged components and passes drops
 * to a VerticalLayoutDropHandler. After every add or remove it resets the vertical drop ratio from
 * the child count: 0 while empty and 0.5 once it holds any child.
 */
package com.vaadin.designer2.server.layouts.v7;

import com.vaadin.designer2.server.dd.VerticalLayoutDropHandler;
import com.vaadin.designer2.server.layouts.AliasComponent;
import com.vaadin.ui.Component;
import com.vaadin.v7.ui.VerticalLayout;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.v7.DDVerticalLayout;

/**
 * Editable version of the Vaadin 7 compatibility VerticalLayout. Extends
 * DD-VerticalLayout providing D&D features.
 *
 */
@AliasComponent(VerticalLayout.class)
public class CompatibilityEditableVerticalLayout extends DDVerticalLayout {

    /**
     * A new layout has no children, so it starts at ratio 0.
     */
    public CompatibilityEditableVerticalLayout() {
        setDragMode(LayoutDragMode.CLONE);
        setDropHandler(new VerticalLayoutDropHandler());
        setComponentVerticalDropRatio(0f);
    }

    @Override
    public void addComponent(Component c) {
        super.addComponent(c);
        componentAdded();
    }

    @Override
    public void removeComponent(Component c) {
        super.removeComponent(c);
        componentRemoved();
    }

    /**
     * Runs after super.addComponent, so the count already includes the new child.
     */
    private void componentAdded() {
        if (getComponentCount() > 0) {
            setComponentVerticalDropRatio(.5f);
        } else {
            setComponentVerticalDropRatio(0f);
        }
    }

    /**
     * Runs after super.removeComponent, so removing the last child gives 0.
     */
    private void componentRemoved() {
        if (getComponentCount() == 0) {
            setComponentVerticalDropRatio(0f);
        } else {
            setComponentVerticalDropRatio(.5f);
        }
    }
}
