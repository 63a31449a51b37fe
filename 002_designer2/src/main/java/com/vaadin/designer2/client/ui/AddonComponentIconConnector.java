package com.vaadin.designer2.client.ui;

import com.vaadin.designer2.server.components.AddonComponentIcon;
import com.vaadin.shared.ui.Connect;

/**
 * Connector for add-on component icon
 */
@SuppressWarnings("serial")
@Connect(AddonComponentIcon.class)
public class AddonComponentIconConnector extends ComponentIconConnector {
}
