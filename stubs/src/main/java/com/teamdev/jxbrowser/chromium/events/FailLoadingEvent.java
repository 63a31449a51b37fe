package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

/**
 * Stand-in for JxBrowser (not available): a page failed to load.
 */
public class FailLoadingEvent extends LoadEvent {

    public FailLoadingEvent(Browser browser, String validatedURL) {
        super(browser, validatedURL);
    }
}
