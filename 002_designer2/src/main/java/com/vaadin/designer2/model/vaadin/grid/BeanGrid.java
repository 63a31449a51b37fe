/*
 * Grid whose columns come from a bean type that is known only by its class name. setBeanType and
 * setServiceProviderId store the name and the provider id, resolveColumnsFromBean asks the
 * BeanService for the bean's properties and installs them as a PropertySet, and
 * resetColumnsFromPropertySet rebuilds one column per property from that stored set. The set is
 * kept in a field because setPropertySet is overridden to capture it, so resolveColumnsFromBean
 * (or another setPropertySet call) has to run before resetColumnsFromPropertySet. When a design is
 * written, the class name goes out as a data-item-type attribute, and both custom attribute names
 * are reported as handled by this component.
 */
package com.vaadin.designer2.model.vaadin.grid;

import com.vaadin.data.PropertyDefinition;
import com.vaadin.data.PropertySet;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.designer2.model.vaadin.ModelAliasComponent;
import com.vaadin.designer2.server.components.EditableGrid;
import com.vaadin.designer2.services.BeanService;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.bean.BeanNotFoundException;
import com.vaadin.designer2.services.bean.BeanProperty;
import com.vaadin.server.Setter;
import com.vaadin.ui.Grid;
import com.vaadin.ui.declarative.DesignContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.nodes.Element;

/**
 * Grid extended with automatic column creation based on a bean class
 */
@ModelAliasComponent(Grid.class)
public class BeanGrid extends Grid {

    private static final Logger LOGGER = Logger.getLogger(EditableGrid.class
            .getName());

    private String beanTypeClassName;
    private String serviceProviderId;
    private PropertySet propertySet;

    public String getBeanTypeClass() {
        return beanTypeClassName;
    }


    /**
     * Disable Bean type handling.
     * Bean is a Designer time thing.
     * @param beanType
     */
    @Override
    protected void setBeanType(Class beanType) {
        // Class-based bean handling is blocked here; the String overload below only records a name
        // and does not load the class.
        throw new IllegalStateException(
                "Bean loading is handled by the Designer. This should never be called");
    }

    /**
     * Stores the bean type class name used to resolve the columns.
     */
    public void setBeanType(String beanTypeClassName) {
        this.beanTypeClassName = beanTypeClassName;
    }

    /**
     * Requires the propertySet field to be filled first, otherwise getProperties fails with a
     * NullPointerException; columns are added in the order the set streams its properties, each
     * keyed by the property name.
     */
    public void resetColumnsFromPropertySet() {
        // Old columns are dropped first so that the result holds only the properties of the
        // current set.
        removeAllColumns();
        // this call would reset the columns based on the set dataprovider
        setDataProvider(new ListDataProvider(Collections.emptyList()));
        Stream<PropertyDefinition> properties = propertySet.getProperties();
        properties.map(PropertyDefinition::getName)
                .forEach(this::addColumn);
    }

    public void setServiceProviderId(String serviceProviderId) {
        this.serviceProviderId = serviceProviderId;
    }

    @Override
    protected void doWriteDesign(Element design, DesignContext designContext) {
        // StringUtils.isEmpty is true for both null and "", so a grid without a bean type writes
        // no data-item-type attribute.
        if(!StringUtils.isEmpty(beanTypeClassName)) {
            design.attr("data-item-type", beanTypeClassName);
        }

        super.doWriteDesign(design, designContext);
    }

    @Override
    protected void setPropertySet(PropertySet propertySet) {
        super.setPropertySet(propertySet);
        // Keeping a reference lets resetColumnsFromPropertySet reuse the same set later without
        // asking the service again.
        this.propertySet = propertySet;
    }

    @Override
    protected Collection<String> getCustomAttributes() {
        Collection<String> customAttributes = super.getCustomAttributes();
        customAttributes.add("service-provider-id");
        customAttributes.add("data-item-type");
        return customAttributes;
    }

    public void resolveColumnsFromBean() {
        // When no bean information is available the set is empty, so a later column reset leaves
        // the grid with no columns.
        setPropertySet(new BeanPropertySet(getBeanProperties()));
    }

    private List<BeanProperty> getBeanProperties() {
        // The service is asked only when both the class name and the provider id are present;
        // otherwise, or when the service reports the bean as missing, an empty list is returned,
        // while any other exception propagates to the caller.
        if (!StringUtils.isEmpty(beanTypeClassName) && serviceProviderId != null) {
            try {
                return ServiceFactory.getService(serviceProviderId, BeanService.class)
                        .getBeanPropertyList(beanTypeClassName);
            } catch (BeanNotFoundException e) {
                // gracefully ignore
                LOGGER.log(Level.INFO, "Bean not found " + beanTypeClassName);
            }
        }
        return new ArrayList<>();
    }

    /**
     * PropertySet over name and caption pairs: the list keeps the service's order for
     * getProperties, and the map serves lookups by name.
     */
    private static class BeanPropertySet implements PropertySet {

        private final List<PropertyDefinition> propertyList;
        private final Map<String, PropertyDefinition> propertyDefinitionMap;

        public BeanPropertySet(List<BeanProperty> beanPropertyList) {
            propertyList = beanPropertyList.stream()
                    .map(propertyInfo -> createPropertyDefinition(propertyInfo.getName(), propertyInfo.getCaption()))
                    .collect(Collectors.toList());
            // Collectors.toMap throws IllegalStateException when two properties share a name, so
            // the bean property list has to hold unique names.
            propertyDefinitionMap = propertyList.stream()
                    .collect(Collectors.toMap(PropertyDefinition::getName, Function.identity()));
        }

        private static PropertyDefinition createPropertyDefinition(
                String name, String caption) {
            // Every property becomes a read-only String column whose getter returns null for any
            // bean, so the columns carry a name and a caption but show no values.
            return new PropertyDefinition() {
                @Override
                public ValueProvider getGetter() {
                    // Have to use a Serializable lambda
                    return (ValueProvider & Serializable) bean -> null;
                }

                @Override
                public Optional<Setter> getSetter() {
                    return Optional.empty();
                }

                @Override
                public Class getType() {
                    return String.class;
                }

                @Override
                public String getName() {
                    return name;
                }

                @Override
                public String getCaption() {
                    return caption;
                }

                @Override
                public PropertySet getPropertySet() {
                    return null;
                }

                @Override
                public Class getPropertyHolderType() {
                    return Object.class;
                }
            };
        }

        @Override
        public Stream<PropertyDefinition> getProperties() {
            return propertyList.stream();
        }

        @Override
        public Optional<PropertyDefinition> getProperty(String name) {
            // An unknown name gives an empty Optional rather than null.
            if (propertyDefinitionMap.containsKey(name)) {
                return Optional.of(propertyDefinitionMap.get(name));
            }
            return Optional.empty();
        }
    }
}
