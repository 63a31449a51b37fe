package com.vaadin.designer2.eclipse.views.utils;

import org.eclipse.jface.action.Action;

/**
 * Base class for all tree/context menu items<br>
 * This class handles setting the default enabled/disabled state and calling
 * the given {@link Runnable Runnable's} {@link #run} method if set.
 */
public class AbstractContextMenuAction extends Action {
    private Runnable run;

    protected AbstractContextMenuAction(String caption, Runnable run) {
        super(caption);
        this.run = run;
        // A null runnable leaves the item disabled, so it shows greyed out and run() never reaches
        // a null call.
        setEnabled(this.run != null);
    }

    @Override
    public void run() {
        if (run != null) {
            run.run();
        } else {
            super.run(); // by default we don't do anything
        }
    }
}
