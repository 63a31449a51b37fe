/*
 * Exposes extend publicly, but only for AbstractComponent targets, so designer code can attach the
 * client-side interaction blocking to any design component.
 */
package com.vaadin.designer2.server.extensions;

import com.vaadin.server.AbstractExtension;
import com.vaadin.ui.AbstractComponent;

/**
 * Makes a component of the edited design inert in the editor: the client keeps fields, buttons,
 * uploads and the like from reacting to the user, so that clicks select instead.
 */
public class InteractionPreventionExtension extends AbstractExtension {

    public void extend(AbstractComponent target) {
        super.extend(target);
    }
}
