package com.teamdev.jxbrowser.chromium;

/**
 * Stand-in for JxBrowser (not available): the kinds of browser view.
 */
public enum BrowserType {
    HEAVYWEIGHT, LIGHTWEIGHT
}
