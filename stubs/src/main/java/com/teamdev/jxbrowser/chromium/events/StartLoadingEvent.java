package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

/**
 * Stand-in for JxBrowser (not available): a page starts to load.
 */
public class StartLoadingEvent extends LoadEvent {

    public StartLoadingEvent(Browser browser, String validatedURL) {
        super(browser, validatedURL);
    }
}
