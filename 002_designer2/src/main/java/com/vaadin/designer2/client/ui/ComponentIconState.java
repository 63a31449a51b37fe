package com.vaadin.designer2.client.ui;

import com.vaadin.shared.ui.label.LabelState;

/**
 * State for the component icon
 */
public class ComponentIconState extends LabelState {

    /**
     * Normal class name on the server side implementation
     * (may differ from the client side, in particular when using add-ons)
     */
    public String serverSideClassName;

}
