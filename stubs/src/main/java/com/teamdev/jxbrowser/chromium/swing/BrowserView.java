package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.Browser;

import javax.swing.JPanel;

/**
 * Stand-in for JxBrowser (not available): the Swing view of a browser, an empty panel.
 */
public class BrowserView extends JPanel {

    /**
     * The browser is ignored and the panel stays empty, unlike JxBrowser's Swing view, which
     * displays the given browser's page.
     */
    public BrowserView(Browser browser) {
    }
}
