/*
 * Component source for GenericAddon components. Property changes go to the base source, and a
 * CONTENT change is also pushed into the addon as its inner HTML. The reported class name comes
 * from the addon, not from the Java class of the wrapper.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.server.components.GenericAddon;
import com.vaadin.designer2.ui.info.properties.Properties;

import java.io.Serializable;

/**
 * Generic addon source. It can load several addons.
 *
 */
@SourceClass(GenericAddon.class)
public class GenericAddonSource extends VaadinComponentSource {

    public GenericAddonSource(VaadinDesignComponentSourceFactory factory,
            GenericAddon component) {
        super(factory, component);
    }

    @Override
    public void setPropertyValue(String propertyName,
            final Serializable propertyValue) {
        super.setPropertyValue(propertyName, propertyValue);
        if (Properties.CONTENT.getName().equals(propertyName)) {
            // CONTENT values must be Strings here; any other type fails this cast.
            getVaadinComponent().setInnerHTML((String) propertyValue);
        }
    }

    @Override
    protected GenericAddon getVaadinComponent() {
        return (GenericAddon) super.getVaadinComponent();
    }

    @Override
    public String getClassName() {
        return getVaadinComponent().getAddonClassName();
    }
}
