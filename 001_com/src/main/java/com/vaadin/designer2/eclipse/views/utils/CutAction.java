/*
 * Context menu "Cut" entry, enabled only when given a runnable, under the standard workbench cut
 * id.
 */
package com.vaadin.designer2.eclipse.views.utils;

import org.eclipse.ui.actions.ActionFactory;

/**
 * Helper class for handling cutting.
 */
public class CutAction extends AbstractContextMenuAction {
    public CutAction(Runnable run) {
        super("Cut", run);
        setId(ActionFactory.CUT.getId());
    }

}
