/*
 * Swing variant: an SWT child created with the SWT.EMBEDDED style hosts an AWT frame through the
 * SWT_AWT bridge, and a Swing BrowserView fills that frame's center. The base class shows the
 * embedding composite once loading succeeds.
 */
package com.vaadin.designer2.browser;

import com.teamdev.jxbrowser.chromium.swing.BrowserView;
import com.vaadin.designer2.eclipse.util.TitlePanel;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Provides a SWT/AWT Swing implementation of the BrowserComposite
 *
 */
public class BrowserCompositeSwing extends BrowserComposite {

    private final Composite browserContainer = new Composite(this,
            SWT.EMBEDDED | 4);

    /**
     * Must be declared after browserContainer, because the frame is built from it and field
     * initializers run in declaration order.
     */
    private final Frame browserAwtFrame = SWT_AWT
            .new_Frame(browserContainer);

    protected BrowserCompositeSwing(TitlePanel parent,
            EmbeddedJxBrowser jxBrowser) {
        super(parent, jxBrowser);

        browserAwtFrame
                .add(new BrowserView(
                        jxBrowser.getBrowser()), BorderLayout.CENTER);
    }

    @Override
    protected Composite getBrowserSWTContainer() {
        return browserContainer;
    }

    @Override
    public void dispose() {
        // Browser disposal is queued on the AWT event thread and so runs later, after the SWT
        // composite has been disposed.
        SwingUtilities.invokeLater(() -> jxBrowser.dispose());
        super.dispose();
    }
}
