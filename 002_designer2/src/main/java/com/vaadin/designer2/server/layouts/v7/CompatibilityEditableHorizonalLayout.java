/*
 * A drag-and-drop horizontal layout for the editor that clones dragged components and passes drops
 * to a HorizontalLayoutDropHandler. After every add or remove it recomputes the horizontal drop
 * ratio from the child count: 0 when the layout is empty and 0.5 when it has children.
 */
package com.vaadin.designer2.server.layouts.v7;

import com.vaadin.designer2.server.dd.HorizontalLayoutDropHandler;
import com.vaadin.designer2.server.layouts.AliasComponent;
import com.vaadin.ui.Component;
import com.vaadin.v7.ui.HorizontalLayout;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.v7.DDHorizontalLayout;

/**
 * Editable version of the Vaadin 7 compatibility HorizontalLayout. Extends
 * DD-HorizontalLayout providing D&D features.
 *
 */
@AliasComponent(HorizontalLayout.class)
public class CompatibilityEditableHorizonalLayout extends DDHorizontalLayout {

    /**
     * Starts at ratio 0 because a new layout has no children yet.
     */
    public CompatibilityEditableHorizonalLayout() {
        setDragMode(LayoutDragMode.CLONE);
        setDropHandler(new HorizontalLayoutDropHandler());
        setComponentHorizontalDropRatio(0f);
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
     * Runs after super.addComponent, so getComponentCount already includes the added child. One
     * child gives 0.5.
     */
    private void componentAdded() {
        if (getComponentCount() > 0) {
            setComponentHorizontalDropRatio(0.5f);
        } else {
            setComponentHorizontalDropRatio(0f);
        }
    }

    /**
     * Runs after super.removeComponent, so removing the last child drops the ratio back to 0.
     */
    private void componentRemoved() {
        if (getComponentCount() == 0) {
            setComponentHorizontalDropRatio(0f);
        } else {
            setComponentHorizontalDropRatio(0.5f);
        }
    }
}
