/*
 * Maps expand and unexpand requests onto a component's width and height properties. Expanding
 * writes "100.0%" and unexpanding writes "-1px". The is...Expanded checks read the property back
 * and compare it exactly with "100.0%". Writes go through Property.invoke on the model the
 * component id belongs to. Reads go either through PropertyUtil with only the id, or through a
 * supplied DesignModelReadAccess. Every expand-enabled check returns true, so any component may be
 * expanded in either direction.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.DesignExpandStrategy;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.DesignModel.DesignModelReadAccess;
import com.vaadin.designer2.model.extension.Property;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.designer2.ui.info.properties.PropertyUtil;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This implementation visualizes (de-)expanding of components (horizontally and
 * vertically) by setting component's height and width respectively.
 *
 */
public class DefaultDesignExpandStrategy implements DesignExpandStrategy {

    /**
     * "Undefined" vaadin component size is -1. But we want to see an explicit
     * value in the design: -1"px".
     */
    public static final String UNDEFINED_SIZE = "-1px";

    /**
     * Expanded component is displayed with width|height = '100%'.
     */
    public static final String FULL_SIZE = "100.0%";

    /**
     * Used only to report size changes that the model rejects.
     */
    private static final Logger LOGGER = Logger.getLogger(DefaultDesignExpandStrategy.class.getName());

    /**
     * Returns true without looking at the component id, as does every other enable check here.
     */
    public boolean isVerticalExpandEnabled(DesignComponentId componentId) {
        return true;
    }

    @Override
    public boolean isVerticalExpandEnabled(DesignComponentId componentId, DesignModelReadAccess readAccess) {
        return true;
    }



    public boolean isHorizontalExpandEnabled(DesignComponentId componentId) {
        return true;
    }

    @Override
    public boolean isHorizontalExpandEnabled(DesignComponentId componentId, DesignModelReadAccess readAccess) {
        return true;
    }


    /**
     * Stores "100.0%", the form in which a full size is read back and compared by the
     * is...Expanded checks.
     */
    @Override
    public void expandVertically(DesignComponentId componentId) {
        setHeight(FULL_SIZE, componentId);
    }

    @Override
    public void unexpandVertically(DesignComponentId componentId) {
        // Writing "-1px" rather than clearing the value keeps the undefined size explicit in the
        // design, as described for UNDEFINED_SIZE.
        setHeight(UNDEFINED_SIZE, componentId);
    }

    @Override
    public void expandHorizontally(DesignComponentId componentId) {
        setWidth(FULL_SIZE, componentId);
    }

    @Override
    public void unexpandHorizontally(DesignComponentId componentId) {
        setWidth(UNDEFINED_SIZE, componentId);
    }


    public boolean isHorizontallyExpanded(DesignComponentId componentId) {
        // This is an exact string match, so a width of "100%" without the decimal, a pixel width
        // or a null width all count as not expanded.
        return FULL_SIZE.equals(getWidth(componentId));
    }

    @Override
    public boolean isHorizontallyExpanded(DesignComponentId componentId, DesignModelReadAccess readAccess) {
        // Same comparison as the one-argument overload, but the width is read through readAccess
        // instead of PropertyUtil.
        return FULL_SIZE.equals(getWidth(componentId, readAccess));
    }


    public boolean isVerticallyExpanded(DesignComponentId componentId) {
        return FULL_SIZE.equals(getHeight(componentId));
    }

    @Override
    public boolean isVerticallyExpanded(DesignComponentId componentId, DesignModelReadAccess readAccess) {
        return FULL_SIZE.equals(getHeight(componentId, readAccess));
    }

    protected void setHeight(String value, DesignComponentId componentId) {
        try {
            // A DesignInvalidChangeException is logged at SEVERE and swallowed, so expand and
            // unexpand callers get no exception when the change is refused.
            Property.invoke(componentId.getModel(), componentId, Properties.HEIGHT.getName(), value);
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE, "Failed to set height to " + value, e);
        }
    }

    protected void setWidth(String value, DesignComponentId componentId) {
        try {
            // Same handling as setHeight, but for the width property.
            Property.invoke(componentId.getModel(), componentId, Properties.WIDTH.getName(), value);
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE, "Failed to set width to " + value, e);
        }
    }

    protected String getHeight(DesignComponentId componentId) {
        // The cast assumes the height property holds a String; any other non-null type would throw
        // ClassCastException here.
        return (String) PropertyUtil.getPropertyValue(componentId, Properties.HEIGHT.getName());
    }

    protected String getHeight(DesignComponentId componentId, DesignModelReadAccess readAccess) {
        return (String)  getPropertyValue(componentId, readAccess, Properties.HEIGHT.getName());
    }

    protected String getWidth(DesignComponentId componentId) {
        return (String) PropertyUtil.getPropertyValue(componentId, Properties.WIDTH.getName());
    }

    protected String getWidth(DesignComponentId componentId, DesignModelReadAccess readAccess) {
        return (String) getPropertyValue(componentId, readAccess, Properties.WIDTH.getName());
    }

    /**
     * Returns the property value of a Vaadin property, read through the given
     * read access.
     */
    protected Serializable getPropertyValue(DesignComponentId componentId, DesignModelReadAccess readAccess, String propertyName) {
        // Resolves the component from readAccess by id and asks that DesignComponent for the named
        // property, so both size getters share this lookup.
        DesignComponent designComponent = readAccess.getComponent(componentId);
        return designComponent.getPropertyValue(propertyName);
    }


}
