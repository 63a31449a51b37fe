/*
 * Checks the shared ClipboardService. With its default provider it keeps its own copy of the data;
 * once another provider is set, it hands data straight to that provider. Each test registers a
 * fresh shared service factory and unregisters it afterwards.
 */
package com.vaadin.designer2.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import com.vaadin.designer2.services.clipboard.ClipBoardReadyListener;
import com.vaadin.designer2.services.clipboard.ClipboardProvider;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.mutable.MutableObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ClipboardServiceTest {

    /**
     * Registered in setUp so getSharedService finds a ClipboardService, and unregistered in
     * tearDown so no test sees another's content.
     */
    private final SharedTestProvider provider = new SharedTestProvider();
    private ClipboardService clipboard;

    @Before
    public void setUp() {
        provider.registerServiceFactory();
        clipboard = ServiceFactory.getSharedService(ClipboardService.class);
    }

    @After
    public void tearDown() {
        provider.unregisterServiceFactory();
    }

    /**
     * Works only because the listener is called before getClipboardContent returns; otherwise the
     * result would be null.
     */
    private byte[] paste() {
        MutableObject<byte[]> pasted = new MutableObject<>();
        clipboard.getClipboardContent(pasted::setValue);
        return pasted.getValue();
    }

    @Test
    public void copiedContentIsPastedUnchangedByLaterEditsOfTheSource() {
        byte[] copied = "<vaadin-button>".getBytes(StandardCharsets.UTF_8);
        clipboard.setClipboardContent(copied);
        // Changing the source array after the copy must not reach the clipboard, so the service
        // must keep a copy of its own.
        copied[1] = 'X';

        assertArrayEquals("<vaadin-button>".getBytes(StandardCharsets.UTF_8),
                paste());
    }

    @Test
    public void anotherProviderTakesOverTheContent() {
        MutableObject<byte[]> system = new MutableObject<>();
        clipboard.setClipboardProvider(new ClipboardProvider() {
            @Override
            public void getClipboardContent(ClipBoardReadyListener listener) {
                listener.contentReady(system.getValue());
            }

            @Override
            public void setClipboardContent(byte[] data) {
                system.setValue(data);
            }
        });
        byte[] copied = { 1, 2 };
        clipboard.setClipboardContent(copied);

        // assertSame shows that with a custom provider the very same array is passed on both ways,
        // uncopied.
        assertSame(copied, system.getValue());
        assertSame(copied, paste());
    }
}
