/*
 * Binds a client connector to the server-side snapping extension through @Connect; the connector
 * keeps no state, and extend adds nothing to its target.
 */
package com.vaadin.designer2.client.extensions;

import com.vaadin.client.ServerConnector;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.designer2.server.extensions.SnappingExtension;
import com.vaadin.shared.ui.Connect;

/**
 * Client side of {@link SnappingExtension}. The snapping itself is done by
 * the SnappingResolver, with the settings the editable paper's state carries.
 */
@Connect(SnappingExtension.class)
public class SnappingExtensionConnector extends AbstractExtensionConnector {

    @Override
    protected void extend(ServerConnector target) {
        // the paper connector hands the settings to the SnappingResolver
    }
}
