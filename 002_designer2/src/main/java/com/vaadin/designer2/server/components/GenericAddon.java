/*
 * Keeps the class name of a design component that has no loadable class and sends its short name
 * to the client through the shared state, so the component still shows in the editor. The inner
 * HTML is held on the side for writing the design back.
 */
package com.vaadin.designer2.server.components;

import com.vaadin.designer2.client.ui.GenericAddonState;
import com.vaadin.ui.AbstractComponent;

import org.apache.commons.lang3.ClassUtils;

/**
 * Stands in the design for a component whose class is not available to the designer (an add-on or
 * a project component), so that the design can be shown and written back without losing it. It
 * keeps the class name and the inner HTML; the client shows its simple class name.
 */
public class GenericAddon extends AbstractComponent {

    /**
     * Fully qualified name as read from the design, fixed for the component's life.
     */
    private final String addonClassName;

    private String innerHTML;

    public GenericAddon(String addonClassName) {
        this.addonClassName = addonClassName;
        // Set once here, which is enough because the class name is final; for example "a.b.Chart"
        // gives "Chart".
        getState().simpleClassName = getAddonSimpleClassName();
    }

    public String getAddonClassName() {
        return addonClassName;
    }

    public String getAddonSimpleClassName() {
        return ClassUtils.getShortClassName(addonClassName);
    }

    /**
     * Replaces any earlier value; the HTML is stored as given.
     */
    public void setInnerHTML(String innerHTML) {
        this.innerHTML = innerHTML;
    }

    @Override
    protected GenericAddonState getState() {
        return (GenericAddonState) super.getState();
    }
}
