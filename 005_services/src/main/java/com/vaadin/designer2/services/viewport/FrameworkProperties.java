package com.vaadin.designer2.services.viewport;

import com.vaadin.designer2.services.VaadinVersion;

/**
 * Properties related to the underlying Vaadin framework version (classpath).
 * 
 */
public interface FrameworkProperties {

    /**
     * Returns the version of the Vaadin JAR used, if known.
     * 
     * @return Vaadin version number of the project
     */
    VaadinVersion getVaadinVersion();

    /**
     * Sets the Vaadin JAR version.
     * 
     */
    void setVaadinVersion(VaadinVersion vaadinVersion);
}
