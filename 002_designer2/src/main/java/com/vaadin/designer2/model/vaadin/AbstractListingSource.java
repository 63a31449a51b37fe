/*
 * Design-model source for listing components whose declarative content can only be edited while
 * the item type is String. Setting the item type stores it first and then enables or disables the
 * content property. Clearing declarative content replaces the component's data provider with an
 * empty one.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.data.HasDataProvider;
import com.vaadin.data.HasFilterableDataProvider;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.ui.AbstractListing;

import java.io.Serializable;

@SourceClass(AbstractListing.class)
public class AbstractListingSource
        extends HasContentPropertySource {

    public AbstractListingSource(VaadinDesignComponentSourceFactory factory,
            AbstractListing component) {
        super(factory, component);
    }

    @Override
    protected AbstractListing getVaadinComponent() {
        return (AbstractListing) super.getVaadinComponent();
    }

    @Override
    public void setPropertyValue(String propertyName,
            Serializable propertyValue) {
        super.setPropertyValue(propertyName, propertyValue);
        // Comparing from the constant side means a null property name cannot throw here.
        if (Properties.ITEM_TYPE.getName().equals(propertyName)) {
            itemTypeChanged(propertyValue);
        }
    }

    /**
     * This is called when itemType is changed from the UI.
     *
     * @param propertyValue
     *            The new item type.
     */
    protected void itemTypeChanged(Serializable propertyValue) {
        // Any value other than this exact class name, including null, counts as non-String. For
        // example, java.lang.Integer disables the content property.
        if (!"java.lang.String".equals(propertyValue)) {
            setPropertyDisabled(Properties.CONTENT.getName(), true);
            setPropertyTooltip(Properties.CONTENT.getName(), ModelMessages.Content_disabled_itemtype);
            // Content is reset to the empty string through setPropertyValue. The name passed is
            // content, not item type, so itemTypeChanged is not entered again.
            setPropertyValue(Properties.CONTENT.getName(), "");
        } else {
            setPropertyDisabled(Properties.CONTENT.getName(), false);
            setPropertyTooltip(Properties.CONTENT.getName(), null);
        }
    }

    @Override
    protected void clearCurrentDeclarativeContent() {
        AbstractListing abstractListing = getVaadinComponent();
        // HasDataProvider is checked first, so a component that implements both interfaces takes
        // this branch.
        if (abstractListing instanceof HasDataProvider) {
            HasDataProvider hasDataProvider = (HasDataProvider) abstractListing;
            hasDataProvider.setDataProvider(new EmptyDataProvider());
        } else if (abstractListing instanceof HasFilterableDataProvider) {
            HasFilterableDataProvider hasFilterableDataProvider = (HasFilterableDataProvider) abstractListing;
            hasFilterableDataProvider.setDataProvider(new EmptyDataProvider());
        }
    }
}
