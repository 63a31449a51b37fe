/*
 * Connects the designer's byte-based clipboard service to the SWT system clipboard, exchanging
 * plain text encoded as UTF-8. Each read and write runs through syncExec on the default display,
 * so it runs on the UI thread and the caller waits for it to finish.
 */
package com.vaadin.designer2.eclipse.internal;

import com.vaadin.designer2.services.clipboard.ClipBoardReadyListener;
import com.vaadin.designer2.services.clipboard.ClipboardProvider;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Implementation of the ClipboardProvider that uses Eclipse Clipboard.
 *
 */
public class EclipseClipboardProvider implements ClipboardProvider {

    private final Clipboard nativeClipboard = new Clipboard(Display.getDefault());
    private final TextTransfer type = TextTransfer.getInstance();

    @Override
    public void getClipboardContent(ClipBoardReadyListener listener) {
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                String contents = (String) nativeClipboard.getContents(type);
                // When the clipboard has no text, the listener gets null rather than an empty
                // array. The listener is called on the UI thread before getClipboardContent
                // returns.
                listener.contentReady(contents != null ? contents.getBytes(StandardCharsets.UTF_8) : null);
            }
        });
    }

    @Override
    public void setClipboardContent(final byte[] data) {
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                // The bytes are decoded as UTF-8 and placed on the clipboard as text only.
                nativeClipboard.setContents(new Object[] { new String(data, StandardCharsets.UTF_8) }, new Transfer[] { type });
            }
        });
    }

}
