/*
 * Context menu "Copy" entry, enabled only when given a runnable, under the standard workbench copy
 * id.
 */
package com.vaadin.designer2.eclipse.views.utils;

import org.eclipse.ui.actions.ActionFactory;

/**
 * Helper class for handling copying.
 */
public class CopyAction extends AbstractContextMenuAction {
    public CopyAction(Runnable run) {
        super("Copy", run);
        setId(ActionFactory.COPY.getId());
    }

}
