/*
 * Wraps a JxBrowser Browser, picks its type for the running OS, and forwards main-frame load
 * events to EmbeddedBrowserLoadListener objects as start, load and fail calls, ignoring
 * about:blank. Listeners live in a list guarded by its own lock, and each dispatch walks a
 * snapshot array, so a listener can add or remove listeners while being called. dispose clears the
 * listeners before disposing the browser, so no later event from the browser reaches them.
 */
package com.vaadin.designer2.browser;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserType;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;

/**
 * Provides an abstraction wrapper for JXBrowser.
 *
 */
public class EmbeddedJxBrowser {

    /**
     * Loads of this URL never reach listeners, so loading a blank page does not switch the
     * composite to its loading label.
     */
    private static final String BLANK_URL = "about:blank";
    private final Browser browser;
    /**
     * Holds no duplicates: addLoadListener skips a listener that is already present.
     */
    private final List<EmbeddedBrowserLoadListener> listeners = new ArrayList<>();

    public EmbeddedJxBrowser() {
        // getBrowserType runs before the Browser is constructed, so any system property it sets is
        // already in place.
        browser = new Browser(getBrowserType());
        browser.addLoadListener(new BrowserLoadListener());
    }

    public void load(String url) {
        browser.loadURL(url);
    }

    public String getURL() {
        return browser.getURL();
    }

    protected void dispose() {
        removeListeners();
        browser.dispose();
    }

    public void addLoadListener(EmbeddedBrowserLoadListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Copies the list under the lock, so dispatch iterates without holding the lock and cannot hit
     * a ConcurrentModificationException.
     */
    private EmbeddedBrowserLoadListener[] getListeners() {
        EmbeddedBrowserLoadListener[] listeners;
        synchronized (this.listeners) {
            listeners = this.listeners
                    .toArray(new EmbeddedBrowserLoadListener[this.listeners
                            .size()]);
        }

        return listeners;
    }

    private void removeListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public void removeLoadListener(EmbeddedBrowserLoadListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public String getUserAgent() {
        // Runs the script synchronously in the loaded page and returns its result as a string.
        return browser.executeJavaScriptAndReturnValue(
                "window.navigator.userAgent;").getStringValue();
    }

    /**
     * The double negation turns the expression into a boolean: false if the widgetset global is
     * missing, otherwise its succeeded flag coerced to true or false.
     */
    public boolean isWidgetSetLoaded() {
        // Checks the success flag of the loaded widgetset
        return browser
                .executeJavaScriptAndReturnValue(
                        "!!(window.com_vaadin_designer2_VisualDesignerApplicationWidgetset"
                                + " && window.com_vaadin_designer2_VisualDesignerApplicationWidgetset.succeeded)")
                .getBooleanValue();

    }

    public Browser getBrowser() {
        return browser;
    }

    public boolean isDisposed() {
        return browser.isDisposed();
    }

    private BrowserType getBrowserType() {
        // Windows gets a heavyweight browser; all other systems get a lightweight one, and macOS
        // additionally sets this system property first.
        if (SystemUtils.IS_OS_WINDOWS) {
            return BrowserType.HEAVYWEIGHT;
        } else if (SystemUtils.IS_OS_MAC) {
            System.setProperty("jxbrowser.ipc.external",
                    "true");
        }
        return BrowserType.LIGHTWEIGHT;
    }

    private class BrowserLoadListener extends LoadAdapter {
        @Override
        public void onFinishLoadingFrame(FinishLoadingEvent e) {
            // Subframe loads and blank-page loads are filtered out here; the same test guards all
            // three event kinds.
            if (e.isMainFrame()
                    && !BLANK_URL.equals(e.getValidatedURL())) {
                for (EmbeddedBrowserLoadListener listener : getListeners()) {
                    listener.onLoad();
                }
            }
        }

        @Override
        public void onStartLoadingFrame(StartLoadingEvent e) {
            if (e.isMainFrame()
                    && !BLANK_URL.equals(e.getValidatedURL())) {
                for (EmbeddedBrowserLoadListener listener : getListeners()) {
                    listener.onStart();
                }
            }
        }

        @Override
        public void onFailLoadingFrame(FailLoadingEvent e) {
            if (e.isMainFrame()
                    && !BLANK_URL.equals(e.getValidatedURL())) {
                for (EmbeddedBrowserLoadListener listener : getListeners()) {
                    listener.onFail(e);
                }
            }
        }

    }
}
