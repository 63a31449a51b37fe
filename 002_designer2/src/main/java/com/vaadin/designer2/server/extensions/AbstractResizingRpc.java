/*
 * Turns resize and move requests from the client into property changes of the design model, for
 * whichever component the subclass reports as selected. Width and height become CSS size strings,
 * and a position becomes the CSS string of an AbsoluteLayout position. Each request ends in
 * setProperties, which looks up the component's model id through its designer UI and invokes all
 * changes as one composite operation. Nothing happens while no component is selected.
 */
package com.vaadin.designer2.server.extensions;

import com.vaadin.designer2.client.extensions.SizingIndicatorsServerRpc;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModelOperation;
import com.vaadin.designer2.model.extension.CompositeOperation;
import com.vaadin.designer2.model.extension.Property;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.designer2.ui.info.properties.SizeProperty;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Component;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Applies the sizes and positions the client sends for the selected component to the design
 * model, from where they reach the components.
 */
public abstract class AbstractResizingRpc implements SizingIndicatorsServerRpc {

    private static final Logger LOGGER = Logger
            .getLogger(AbstractResizingRpc.class.getName());

    /**
     * The component the sizes and positions apply to, or null when nothing is selected.
     */
    protected abstract Component getSelectedVaadinComponent();

    @Override
    public void updateActiveComponentHeight(float height, String unit) {
        // Height alone and width alone each change one property, so each is its own model
        // operation.
        setProperties(Properties.HEIGHT.getName(), cssSize(height, unit));
    }

    @Override
    public void updateActiveComponentWidth(float width, String unit) {
        setProperties(Properties.WIDTH.getName(), cssSize(width, unit));
    }

    /**
     * A side without a unit is left unset in the position.
     */
    @Override
    public void setPosition(float left, String leftUnit, float top, String topUnit,
            float right, String rightUnit, float bottom, String bottomUnit) {
        // A throwaway AbsoluteLayout is made only because ComponentPosition is an inner class; the
        // position is used just to build the CSS string.
        AbsoluteLayout.ComponentPosition position = new AbsoluteLayout().new ComponentPosition();
        if (leftUnit != null) {
            position.setLeft(left, Sizeable.Unit.getUnitFromSymbol(leftUnit));
        }
        if (topUnit != null) {
            position.setTop(top, Sizeable.Unit.getUnitFromSymbol(topUnit));
        }
        if (rightUnit != null) {
            position.setRight(right, Sizeable.Unit.getUnitFromSymbol(rightUnit));
        }
        if (bottomUnit != null) {
            position.setBottom(bottom, Sizeable.Unit.getUnitFromSymbol(bottomUnit));
        }
        setProperties(Properties.POSITION.getName(), position.getCSSString());
    }

    /**
     * Sets properties of the selected component, given as name and value pairs, in one model
     * operation, so that they are undone together. A rejected change is logged.
     */
    protected void setProperties(String... namesAndValues) {
        Component component = getSelectedVaadinComponent();
        if (component == null) {
            return;
        }
        DesignModel.DesignComponentId id = ((AbstractDesignerUI) component.getUI())
                .getComponentId(component);
        // Pairs are read as the name at 2i and the value at 2i+1. For example, (WIDTH, "120px",
        // HEIGHT, "40px") gives two operations. An odd count drops the last name, since the length
        // is halved downward.
        DesignModelOperation[] operations = new DesignModelOperation[namesAndValues.length / 2];
        for (int i = 0; i < operations.length; i++) {
            operations[i] = new Property(id, namesAndValues[2 * i],
                    namesAndValues[2 * i + 1]);
        }
        // The whole set goes through one invoke call. If the model rejects it, the exception is
        // only logged and the RPC call returns normally to the client.
        try {
            id.getModel().invoke(new CompositeOperation(operations));
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE, "Failed to resize component", e);
        }
    }

    /**
     * The CSS size of a value in the given unit symbol, e.g. "120px".
     */
    protected static String cssSize(float value, String unit) {
        return SizeProperty.cssString(value, Sizeable.Unit.getUnitFromSymbol(unit));
    }
}
