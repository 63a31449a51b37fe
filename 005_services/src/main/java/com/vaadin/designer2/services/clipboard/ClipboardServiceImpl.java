/*
 * Forwards clipboard reads and writes to a replaceable provider, starting with an in-memory one.
 * Swapping providers redirects later calls only; content already held by the previous provider is
 * not copied over.
 */
package com.vaadin.designer2.services.clipboard;

import com.vaadin.designer2.services.AbstractService;
import com.vaadin.designer2.services.ClipboardService;

public class ClipboardServiceImpl extends AbstractService implements ClipboardService {

    private ClipboardProvider provider = new InMemoryClipboardProvider();

    @Override
    public void setClipboardProvider(ClipboardProvider provider) {
        this.provider = provider;
    }

    @Override
    public ClipboardProvider getClipboardProvider() {
        return provider;
    }

    @Override
    public void getClipboardContent(ClipBoardReadyListener listener) {
        provider.getClipboardContent(listener);
    }

    @Override
    public void setClipboardContent(byte[] data) {
        provider.setClipboardContent(data);
    }

}
