/*
 * Context menu "Delete" entry, enabled only when given a runnable, registered under the standard
 * workbench delete id.
 */
package com.vaadin.designer2.eclipse.views.utils;

import org.eclipse.ui.actions.ActionFactory;

/**
 * Helper class for handling delete.
 */
public class DeleteAction extends AbstractContextMenuAction {
    public DeleteAction(Runnable run) {
        super("Delete", run);
        setId(ActionFactory.DELETE.getId());
    }

}
