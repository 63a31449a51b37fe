/*
 * Wraps a Vaadin Image as a design source whose default undefined size depends on whether an image
 * source is set. A DefaultComponentSizeHandler built on this source sees every property write and
 * gets the first answer on every read. Setting the embedded source to a value removes that default
 * size, while clearing it applies the default again.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.ui.Image;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

@SourceClass(Image.class)
public class ImageSource extends AbstractEmbeddedSource
        implements HasDefaultSize {

    protected final DefaultComponentSizeHandler defaultSizeHandler =
            new DefaultComponentSizeHandler(this);

    public ImageSource(VaadinDesignComponentSourceFactory componentSourceFactory,
            Image component) {
        super(componentSourceFactory, component);
        // An image loaded with a source already set starts without the default undefined size, the
        // same state setPropertyValue produces for a non-empty source.
        if (getPropertyValue(
                Properties.EMBEDDED_SOURCE.getName()) != null) {
            this.access(
                    () -> defaultSizeHandler.removeDefaultUndefinedSize());
        }
    }

    @Override
    protected Image getVaadinComponent() {
        return (Image) super.getVaadinComponent();
    }

    @Override
    public void setPropertyValue(String propertyName,
            Serializable propertyValue) {
        super.setPropertyValue(propertyName, propertyValue);
        // The handler sees the value only after the superclass has stored it. The size switch
        // below runs only for the embedded source property: null or "" applies the default
        // undefined size, and any other text removes it.
        defaultSizeHandler.setPropertyValue(propertyName, propertyValue);
        if (Properties.EMBEDDED_SOURCE.getName().equals(propertyName)) {
            if (StringUtils.isEmpty((String) propertyValue)) {
                this.access(
                        () -> defaultSizeHandler.applyDefaultUndefinedSize());
            } else {
                this.access(
                        () -> defaultSizeHandler.removeDefaultUndefinedSize());
            }
        }
    }

    @Override
    public Serializable getPropertyValue(String propertyName) {
        // A non-null value from the handler overrides the stored one. The superclass value is used
        // only when the handler returns null.
        Serializable propertyValue = defaultSizeHandler.getPropertyValue(propertyName);
        if (propertyValue != null) {
            return propertyValue;
        }
        return super.getPropertyValue(propertyName);
    }

    /**
     * These are paired handler calls. removeDefaultSize runs the handler's beforeWrite and
     * setDefaultSize runs its afterWrite.
     */
    @Override
    public void removeDefaultSize() {
        defaultSizeHandler.beforeWrite();
    }

    @Override
    public void setDefaultSize() {
        defaultSizeHandler.afterWrite();
    }

}
