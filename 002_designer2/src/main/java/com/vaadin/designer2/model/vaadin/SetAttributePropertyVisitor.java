package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignComponentSource;
import com.vaadin.designer2.model.DesignComponentSourceVisitor;
import com.vaadin.designer2.ui.info.properties.ModelAttributeProperty;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.ui.declarative.DesignContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Copies each component's custom design attributes from the DesignContext into source properties.
 * Attribute names that match a model attribute property are renamed to that property's name.
 */
public class SetAttributePropertyVisitor extends DesignComponentSourceVisitor {

    private final DesignContext context;
    private final Map<String, ModelAttributeProperty> modelAttrMapping;

    public SetAttributePropertyVisitor(DesignContext context) {
        this.context = context;
        // The name mapping is built once per visitor from Properties.MODELATTRIBUTES and reused
        // for every visited source.
        modelAttrMapping = mapModelAttrNames();
    }

    protected void visitSource(DesignComponentSource source) {
        // The cast assumes every visited source is a VaadinComponentSource. Any other type throws
        // ClassCastException.
        VaadinComponentSource vaadinSource = (VaadinComponentSource) source;
        Map<String, String> customAttributes = context.getCustomAttributes(vaadinSource.getVaadinComponent());
        // all components might not be added to design context, skip if none found
        if (customAttributes == null) {
            return;
        }

        //make copy of the attribute keys, we modify the context content
        Set<String> customAttributeKeys = new HashSet<>(customAttributes.keySet());
        for (String customAttribute : customAttributeKeys) {
            String propertyName = getCustomAttributePropertyName(customAttribute, vaadinSource);
            // Attributes with no valid mapping are stored as properties under their raw attribute
            // name.
            vaadinSource.setPropertyValue(propertyName, customAttributes.get(customAttribute));
        }
    }

    /**
     * Custom attribute on a component might match exactly to an attribute name, in that case comes
     * {@link ModelAttributeProperty#getName()}.
     * 
     * @param customAttributeName the name of the attribute when writing into design: <br />
     *                            <i>vaadin-button</i><br />
     *                            &nbsp;&nbsp;<b>block: true</b> &lt;--- this attribute<br />
     *
     * @param vaadinSource The model source of the component, the same one from which was the attribute
     *                     read from.
     *
     * @return either ModelAttributeProperty#getName() or the original customAttributeName.
     */
    private String getCustomAttributePropertyName(String customAttributeName,
                    VaadinComponentSource vaadinSource) {
        ModelAttributeProperty attrProp = modelAttrMapping.get(customAttributeName);
        // The mapping is used only if the property is valid for this component. Otherwise, for
        // example, "block" stays "block".
        if (attrProp != null && attrProp.isValid(vaadinSource.getVaadinComponent())) {
            return attrProp.getName();
        }
        return customAttributeName;
    }

    /**
     * Keyed by {@link ModelAttributeProperty#getAttributeName()} ie.: "block".
     */
    private static Map<String, ModelAttributeProperty> mapModelAttrNames() {
        Map<String, ModelAttributeProperty> mapping = new HashMap<>();
        for (ModelAttributeProperty prop : Properties.MODELATTRIBUTES) {
            // When two properties share an attribute name, the one later in MODELATTRIBUTES
            // replaces the earlier one.
            mapping.put(prop.getAttributeName(), prop);
        }
        return mapping;
    }
}
