/*
 * Design-model source for embedded components. When the embedded source property changes, it
 * clears any component error before the new value is applied.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractEmbedded;
import com.vaadin.ui.Component;

import java.io.Serializable;

@SourceClass(AbstractEmbedded.class)
public class AbstractEmbeddedSource extends VaadinComponentSource {

    public AbstractEmbeddedSource(VaadinDesignComponentSourceFactory factory,
            AbstractEmbedded component) {
        super(factory, component);
    }

    @Override
    public void setPropertyValue(String propertyName, Serializable propertyValue) {

        if (propertyName.equals(Properties.EMBEDDED_SOURCE.getName())) {
            // The error clearing runs through access before super stores the new value, so an
            // error left from the previous source is removed first.
            access(this::clearErrorIndicator);
        }
        super.setPropertyValue(propertyName, propertyValue);
    }

    private void clearErrorIndicator() {
        Component component = getVaadinComponent();
        // Only AbstractComponent offers setComponentError, so any other component is left as it
        // is.
        if (component instanceof AbstractComponent) {
            ((AbstractComponent) component).setComponentError(null);
        }
    }
}
