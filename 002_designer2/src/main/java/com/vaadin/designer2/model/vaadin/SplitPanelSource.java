/*
 * Wraps a Vaadin split panel as a design source with up to two children, mirroring model inserts
 * into the panel's first and second slots. Inserting into a taken slot moves its previous occupant
 * into the other slot. Plain appends let the panel pick the slot and clear the inherited default
 * undefined size first. When the factory is editable, split position changes on an attached panel
 * are written back to the model as the split position property.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.impl.DefaultDesignComponentSource;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.designer2.ui.info.properties.SizeProperty;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

@SourceClass(AbstractSplitPanel.class)
public class SplitPanelSource extends ComponentContainerSource {

    private static final Logger LOGGER = Logger.getLogger(SplitPanelSource.class.getName());

    /**
     * Constructs a new SplitPanelSource.
     *
     * @param factory a factory instance to use for creating Vaadin component
     *                sources for Vaadin component child nodes
     * @param splitPanel the Vaadin Component that is wrapped by this
     */
    public SplitPanelSource(VaadinDesignComponentSourceFactory factory, AbstractSplitPanel splitPanel) {
        super(factory, splitPanel);

        // The listener is added only for editable factories, so position changes reach the model
        // only in an editable design.
        if (factory.isEditable()) {
            addSplitPositionListener(splitPanel);
        }
    }

    @Override
    protected AbstractSplitPanel getVaadinComponent() {
        return (AbstractSplitPanel) super.getVaadinComponent();
    }

    @Override
    public void addChild(final DefaultDesignComponentSource child) {
        if (!(child instanceof VaadinComponentSource)) {
            throw new IllegalArgumentException("Child must be a ComponentSource");
        }
        final VaadinComponentSource childSource = (VaadinComponentSource) child;
        // The panel's addComponent fills its first empty slot, and the model child is appended
        // only after the panel has taken it.
        access(() -> {
            defaultSizeHandler.removeDefaultUndefinedSize();
            getVaadinComponent().addComponent(childSource.getVaadinComponent());
        });
        attachChild(requireNonNullChild(child));
    }

    private DefaultDesignComponentSource requireNonNullChild(DefaultDesignComponentSource child) {
        return Objects.requireNonNull(child, "Child cannot be null");
    }

    @Override
    public void addChild(DefaultDesignComponentSource child, int index) {
        if (!(child instanceof VaadinComponentSource)) {
            throw new IllegalArgumentException("Child must be a ComponentSource");
        }
        // Only slots 0 and 1 exist, so any other index is rejected before the panel or the model
        // changes.
        if (!isValidIndex(index)) {
            throw new IllegalArgumentException("Index can only be 0 or 1 for a split panel");
        }
        final VaadinComponentSource childSource = (VaadinComponentSource) child;
        // The panel is updated before the model; setVaadinComponent moves any displaced component
        // into the other slot.
        access(() -> setVaadinComponent(index, childSource));

        // Example: with no children and index 1, the count 0 is below the index, so the child is
        // appended at position 0 instead.
        if (getChildrenCount() < index) {
            // index is past the current children, append the child instead
            attachChild(requireNonNullChild(child));
        }
        else {
            attachChild(requireNonNullChild(child), index);
        }

    }

    private void setVaadinComponent(int index, final VaadinComponentSource childSource) {
        AbstractSplitPanel splitPanel = getVaadinComponent();
        // Example: the first slot holds A and B is inserted at 0; B becomes first and A moves into
        // the second slot.
        if (index == 0) {
            Component firstComponent = splitPanel.getFirstComponent();
            splitPanel.setFirstComponent(childSource.getVaadinComponent());
            if (firstComponent != null) {
                splitPanel.setSecondComponent(firstComponent);
            }
        }
        else if (index == 1) {
            // Mirror case: B inserted at 1 takes the second slot, and the previous second
            // component moves into the first.
            Component secondComponent = splitPanel.getSecondComponent();
            getVaadinComponent().setSecondComponent(childSource.getVaadinComponent());
            if (secondComponent != null) {
                splitPanel.setFirstComponent(secondComponent);
            }
        }
    }

    public boolean isValidIndex(int index) {
        return index == 0 || index == 1;
    }

    @Override
    public boolean canHaveChildComponents() {
        return true;
    }

    @Override
    public boolean canAddChildComponent() {
        // The limit of two matches the panel's two slots.
        return getChildrenCount() < 2;
    }

    public int getMaximumChildComponents() {
        return 2;
    }

    private void addSplitPositionListener(AbstractSplitPanel splitPanel) {

        splitPanel.addSplitPositionChangeListener((AbstractSplitPanel.SplitPositionChangeListener & Serializable) event -> {
            // Events from a detached panel are ignored, because getUI gives no designer UI while
            // the panel is detached.
            if (getVaadinComponent().isAttached()) {
                // SizeProperty.cssString joins the new position and its unit into the single
                // string stored in the model.
                String newValue = SizeProperty.cssString(event.getSplitPosition(), event.getSplitPositionUnit());
                AbstractDesignerUI ui = (AbstractDesignerUI) getVaadinComponent().getUI();
                DesignModel.DesignComponentId componentId = ui.getComponentId(getVaadinComponent());
                try {
                    // The new position enters the model through the Property extension, like any
                    // other property edit made in the designer.
                    com.vaadin.designer2.model.extension.Property.invoke(componentId.getModel(), componentId,
                            Properties.SPLIT_POSITION.getName(), newValue);
                } catch (DesignInvalidChangeException e) {
                    // A rejected change is only logged, so the panel keeps its new position while
                    // the model keeps the old value.
                    LOGGER.log(Level.SEVERE, "Unable to set SplitPanel position", e);
                }
            }
        });
    }

}
