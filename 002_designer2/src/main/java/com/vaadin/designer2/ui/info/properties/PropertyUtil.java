package com.vaadin.designer2.ui.info.properties;

import com.vaadin.designer2.model.DesignChange;
import com.vaadin.designer2.model.DesignChangeProperty;
import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.DesignModelEvent;
import com.vaadin.designer2.model.ModelPropertyValidationResult;
import com.vaadin.designer2.model.extension.GridLayoutPosition;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.model.extension.Property;
import com.vaadin.ui.GridLayout;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for reading, setting and validating component property
 * values.
 * 
 */
public class PropertyUtil {

    private PropertyUtil() {
        // Nothing to do
    }

    /**
     * Generates a name for the component if not set, otherwise clears the name
     * 
     * @param componentId
     *            id of the component
     * @return toggled name for the new property value
     * @throws DesignInvalidChangeException
     *             in case the new name (property value) change is invalid
     */
    public static String toggleName(DesignComponentId componentId) 
            throws DesignInvalidChangeException {
        // The name is computed in its own model call and then set; the returned value is the one
        // set, and null clears the name.
        DesignModel model = componentId.getModel();
        String name = getToggledName(componentId);
        String nameProperty = Properties.NAME.getName();
        Property.invoke(model, componentId, nameProperty, name);
        return name;

    }

    /**
     * @param componentId
     *            id of the component
     * @return name that should be set to the component, or <code>null</code>
     *         if the current name should be cleared.
     */
    public static String getToggledName(DesignComponentId componentId) {
        // A blank name yields a generated unique name; any other name yields null, which clears
        // it.
        DesignModel model = componentId.getModel();
        return model.invokeWithResult(access -> {
            DesignComponent component = access.getComponent(componentId);
            String nameProperty = Properties.NAME.getName();
            String value = (String) component.getPropertyValue(nameProperty);
            if (StringUtils.isBlank(value)) {
                return NameProperty.generateUniqueValue(component);
            }
            return null;
        });
    }

    /**
     * Sets the property value of the component
     * 
     * <p>
     * Note that the value for the name property is modified automatically if
     * needed to make it unique within the hierarchy.
     * 
     * @param componentId
     *            component for which to set the property value
     * @param propertyName
     *            the name of the property
     * @param value
     *            property value
     * @throws DesignInvalidChangeException
     *             in case the new property value change is invalid
     */
    public static void setPropertyValue(DesignComponentId componentId,
            String propertyName, Serializable value) throws DesignInvalidChangeException {
        // A null id is ignored without error.
        if (componentId == null) {
            return;
        }
        DesignModel model = componentId.getModel();
        // A grid position is routed to GridLayoutPosition only when the parent is a GridLayout.
        // Otherwise, including other parents, it goes through the generic property path.
        if (isGridLayoutPosition(propertyName, componentId)) {
            GridLayoutPosition.invoke(model, componentId, value);
        } else {
            Property.invoke(model, componentId, propertyName, 
                    fixValueIfNameProperty(componentId, propertyName, value));
        }
    }

    private static Serializable fixValueIfNameProperty(DesignComponentId componentId, String propertyName,
            Serializable value) {
        // Only non-empty name values are rewritten, so null or "" still clears the name. A name
        // such as "Click me" is stored as "clickMe", or "clickMe1" if taken.
        if (propertyName.equals(Properties.NAME.getName()) && StringUtils.isNotEmpty((String) value)) {
            DesignModel model = componentId.getModel();
            return model.invokeWithResult(access -> {
                DesignComponent component = access.getComponent(componentId);
                return NameProperty.generateUniqueValue(component, (String) value);
            });
        }
        return value;
    }

    /**
     * Gets the property value of the component.
     * 
     * @param componentId
     *            component for which to get the property
     * @param propertyName
     *            the name of the property
     * @return property value, or <code>null</code> if component can not be found
     */
    public static Serializable getPropertyValue(DesignComponentId componentId,
            String propertyName) {
        // Null when the component is not found in the model.
        return componentId.getModel().invokeWithResult(access -> {
            DesignComponent designComponent = access.getComponent(componentId);
            return designComponent == null ? null : designComponent
                    .getPropertyValue(propertyName);
        });
    }
    
    /**
     * Validates whether the given value is valid for the given property.
     *
     * @param componentId
     *            id of the component
     * @param propertyName
     *            property to validate against
     * @param value
     *            value to be validated
     * @return validation result for the property and value
     */
    public static ModelPropertyValidationResult validate(DesignComponentId componentId,
            String propertyName, Serializable value) {
        // Name values always pass here because setPropertyValue makes them unique; other
        // properties are checked by the component.
        if (propertyName.equals(Properties.NAME.getName())) {
            return ModelPropertyValidationResult.SUCCESS;
        } else {
            return componentId.getModel().invokeWithResult(
                    access -> access.getComponent(componentId).validate(propertyName, value));
        }
    }

    private static boolean isGridLayoutPosition(String propertyName,
            DesignComponentId componentId) {
        // The root has no parent id. The parent's class name must equal GridLayout's exactly, so
        // subclasses do not count.
        DesignComponentId parentId = ModelUtil.getParent(componentId);
        String gridLayoutClassName = GridLayout.class.getName();
        boolean isGridLayoutParent = parentId != null
                && ModelUtil.getComponentClassName(parentId).equals(
                        gridLayoutClassName);
        return isGridLayoutParent
                && Properties.GRIDLAYOUT_POSITION.getName().equals(propertyName);
    }

    /**
     * Check whether the given event has property changes.
     *
     * @param event
     *            the event to test
     * @return <code>true</code> if the given event has property changes,
     *         otherwise <code>false</code>
     */
    public static boolean hasPropertyChangeEvent(DesignModelEvent event) {
        // Returns on the first property change; an event with no changes gives false.
        for (DesignChange change : event.getChanges()) {
            if (change instanceof DesignChangeProperty) {
                return true;
            }
        }
        return false;
    }
}
