/*
 * JavaFX variant: a JavaFX BrowserView for the wrapped browser is set as the scene of an FXCanvas
 * child, and the base class brings that canvas to the top once loading succeeds. Disposing the
 * composite disposes the browser first.
 */
package com.vaadin.designer2.browser;

import com.teamdev.jxbrowser.chromium.javafx.BrowserView;
import com.vaadin.designer2.eclipse.util.TitlePanel;

import javafx.embed.swt.FXCanvas;
import javafx.scene.Scene;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Provides a JavaFX implementation of the BrowserComposite
 *
 *
 */
public class BrowserCompositeJavaFX extends BrowserComposite {

    /**
     * Field initializers run after the superclass constructor, so this canvas is added after the
     * loading label.
     */
    private final FXCanvas browserCanvas = new FXCanvas(this, SWT.NONE);

    protected BrowserCompositeJavaFX(TitlePanel parent,
            EmbeddedJxBrowser jxBrowser) {
        super(parent, jxBrowser);

        final BrowserView browserView = new BrowserView(
                jxBrowser.getBrowser());
        browserCanvas.setScene(new Scene(browserView));
    }

    @Override
    protected Composite getBrowserSWTContainer() {
        return browserCanvas;
    }

    @Override
    public void dispose() {
        jxBrowser.dispose();
        super.dispose();
    }
}
