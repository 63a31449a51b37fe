package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

import java.util.EventObject;

/**
 * Stand-in for JxBrowser (not available): the loading of the main frame of a page.
 */
public abstract class LoadEvent extends EventObject {
    private final String validatedURL;

    protected LoadEvent(Browser browser, String validatedURL) {
        super(browser);
        this.validatedURL = validatedURL;
    }

    /**
     * @return true, the stand-in loading main frames only
     */
    public boolean isMainFrame() {
        // The value is fixed in this stub, unlike JxBrowser, where it is false for events that
        // come from a subframe, so listeners that filter on it never skip an event here.
        return true;
    }

    public String getValidatedURL() {
        return validatedURL;
    }
}
