/*
 * loadURL calls the listeners at once on the calling thread, and the constructor ignores its type,
 * whereas JxBrowser loads asynchronously in Chromium and uses the type to choose heavyweight or
 * lightweight rendering.
 */
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for JxBrowser (not available): a browser without an engine. Every page it is asked to
 * load fails to load, and scripts give undefined.
 */
public class Browser {
    private final List<LoadListener> loadListeners = new CopyOnWriteArrayList<>();
    private String url = "about:blank";
    private boolean disposed;

    public Browser(BrowserType type) {
    }

    /**
     * Reports the page as failed to load to the load listeners.
     */
    public void loadURL(String url) {
        this.url = url;
        FailLoadingEvent event = new FailLoadingEvent(this, url);
        for (LoadListener listener : loadListeners) {
            listener.onFailLoadingFrame(event);
        }
    }

    public String getURL() {
        return url;
    }

    public void addLoadListener(LoadListener listener) {
        loadListeners.add(listener);
    }

    public JSValue executeJavaScriptAndReturnValue(String javaScript) {
        return JSValue.UNDEFINED;
    }

    public void dispose() {
        disposed = true;
        loadListeners.clear();
    }

    public boolean isDisposed() {
        return disposed;
    }
}
