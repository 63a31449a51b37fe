package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

/**
 * Stand-in for JxBrowser (not available): a page has loaded.
 */
public class FinishLoadingEvent extends LoadEvent {

    public FinishLoadingEvent(Browser browser, String validatedURL) {
        super(browser, validatedURL);
    }
}
