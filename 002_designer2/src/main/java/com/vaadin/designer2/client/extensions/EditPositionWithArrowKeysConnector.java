/*
 * Extension connector for an editable absolute layout. When it extends that layout's connector, it
 * creates an ArrowKeyResolver for the layout and registers it. When the extension is unregistered,
 * it unregisters the resolver.
 */
package com.vaadin.designer2.client.extensions;

import com.vaadin.client.ServerConnector;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.designer2.client.layouts.EditableAbsoluteLayoutConnector;
import com.vaadin.designer2.client.ui.components.root.ArrowKeyResolver;
import com.vaadin.designer2.server.layouts.EditPositionWithArrowKeysExtension;
import com.vaadin.shared.ui.Connect;

/**
 * Connector for handling the {@link EditPositionWithArrowKeysExtension} class.
 *
 */
@Connect(EditPositionWithArrowKeysExtension.class)
public class EditPositionWithArrowKeysConnector
        extends AbstractExtensionConnector {

    private static final long serialVersionUID = -1;

    private transient ArrowKeyResolver arrowKeyResolver;

    @Override
    public void onUnregister() {
        super.onUnregister();
        // Relies on extend having run first; otherwise the resolver is still null here.
        arrowKeyResolver.unregister();
    }

    @Override
    protected void extend(ServerConnector target) {
        // The target is cast without a check, so extending any other connector type throws a
        // ClassCastException.
        EditableAbsoluteLayoutConnector layoutConnector = (EditableAbsoluteLayoutConnector) target;
        arrowKeyResolver = new ArrowKeyResolver(layoutConnector);
        arrowKeyResolver.register();
    }
}
