package com.vaadin.designer2.browser;

import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;

/**
 * Browser load events for the EmbeddedJxBrowser
 *
 */
public interface EmbeddedBrowserLoadListener {

   /**
    * Called only for main-frame loads other than about:blank, and not on the SWT UI thread.
    */
   void onStart();

   void onLoad();

   void onFail(FailLoadingEvent e);
}
