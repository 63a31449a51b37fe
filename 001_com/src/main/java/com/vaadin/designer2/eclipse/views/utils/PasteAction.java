/*
 * Context menu "Paste" entry, enabled only when given a runnable, registered under the standard
 * workbench paste id.
 */
package com.vaadin.designer2.eclipse.views.utils;

import org.eclipse.ui.actions.ActionFactory;

/**
 * Helper class for handling pasting.
 */
public class PasteAction extends AbstractContextMenuAction {

    public PasteAction(Runnable run) {
        super("Paste", run);
        setId(ActionFactory.PASTE.getId());
    }
}
