package com.vaadin.designer2.client.ui.components.root;

import java.io.Serializable;

/**
 * Configuration of the viewport rulers, carried in the shared state of the
 * editor viewport.
 */
public class RulerConfiguration implements Serializable {

}
