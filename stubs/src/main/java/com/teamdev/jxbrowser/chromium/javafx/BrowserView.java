package com.teamdev.jxbrowser.chromium.javafx;

import com.teamdev.jxbrowser.chromium.Browser;

import javafx.scene.layout.Region;

/**
 * Stand-in for JxBrowser (not available): the JavaFX view of a browser, an empty region.
 */
public class BrowserView extends Region {

    /**
     * The browser is ignored and the region stays empty, unlike JxBrowser's JavaFX view, which
     * displays the given browser's page.
     */
    public BrowserView(Browser browser) {
    }
}
