package com.vaadin.designer2.services.viewport;

/**
 * Receives the new provider on every setProperties call, null included.
 */
public interface ViewportPropertyChangeListener {

    /**
     * Fired when the properties have been replaced.
     *
     * @param props
     *            the properties
     */
    void propertiesChanged(PropertiesProvider props);

}
