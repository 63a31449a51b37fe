package com.teamdev.jxbrowser.chromium.events;

/**
 * Stand-in for JxBrowser (not available): hears the loading of the browser's frames.
 */
public interface LoadListener {

    void onStartLoadingFrame(StartLoadingEvent event);

    void onFinishLoadingFrame(FinishLoadingEvent event);

    void onFailLoadingFrame(FailLoadingEvent event);
}
