package com.vaadin.designer2.server.components;

/**
 * A component icon for an add-on component class.
 */
public class AddonComponentIcon extends ComponentIcon {
}
