package com.teamdev.jxbrowser.chromium.events;

/**
 * Stand-in for JxBrowser (not available): a {@link LoadListener} that ignores every event.
 */
public class LoadAdapter implements LoadListener {

    @Override
    public void onStartLoadingFrame(StartLoadingEvent event) {
    }

    @Override
    public void onFinishLoadingFrame(FinishLoadingEvent event) {
    }

    @Override
    public void onFailLoadingFrame(FailLoadingEvent event) {
    }
}
