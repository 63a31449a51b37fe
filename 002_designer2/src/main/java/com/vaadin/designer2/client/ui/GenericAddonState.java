package com.vaadin.designer2.client.ui;

import com.vaadin.shared.AbstractComponentState;

/**
 * State for the generic add-on icon
 */
public class GenericAddonState extends AbstractComponentState {

    /**
     * Simple class name of the component
     */
    public String simpleClassName;
    
}
