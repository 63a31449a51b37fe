package com.vaadin.designer2.services;

import com.vaadin.designer2.services.annotations.SharedService;
import com.vaadin.designer2.services.clipboard.ClipBoardReadyListener;
import com.vaadin.designer2.services.clipboard.ClipboardProvider;

/**
 * The clipboard service used for storing and getting content to/from the
 * clipboard.
 * 
 * The service is generic for both SWT and web clients. On the SWT side
 * {@link ClipboardProvider} implementation must be provided.
 */
@SharedService
public interface ClipboardService extends Service {

    /**
     * Sets clipboard provider
     * 
     * @param provider
     */
    public void setClipboardProvider(ClipboardProvider provider);

    /**
     * Gets the clipboard provider
     * 
     * @return clipboard provider.
     */
    public ClipboardProvider getClipboardProvider();

    /**
     * Get clipboard content.
     *
     * @param clientCallback
     *            Client side code to be called when the clipboard content is
     *            readied.
     */
    public void getClipboardContent(ClipBoardReadyListener clientCallback);

    /**
     * Set clipboard content
     * 
     * @param content
     *            the clipboard content
     */
    public void setClipboardContent(byte[] content);
}
