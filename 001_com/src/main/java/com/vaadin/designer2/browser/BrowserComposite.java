/*
 * Hosts an embedded browser in an SWT composite whose stack layout shows either a status label or
 * the browser's own SWT container. The static factory picks the JavaFX subclass on Linux and the
 * Swing subclass everywhere else, and each subclass supplies its container through
 * getBrowserSWTContainer. A listener registered on the browser switches views: a load start shows
 * the loading label, a finished load shows the browser only when the widgetset reports success,
 * and a failed load puts the failure text on the label. Every label and layout change is posted
 * with asyncExec, so it runs on the SWT UI thread whichever thread delivers the browser event.
 */
package com.vaadin.designer2.browser;

import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.vaadin.designer2.eclipse.util.TitlePanel;
import com.vaadin.designer2.i18n.Messages;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Provides a container for an EmbeddedJxBrowser which varies according to the
 * OS:
 * <ul>
 * <li>Linux: javafx</li>
 * <li>Others: awt/swing</li>
 * </ul>
 *
 */
public abstract class BrowserComposite extends Composite {

    /**
     * Shown both while loading and after a failure; onStart puts the loading text back, because a
     * failure message may still be on it from an earlier load.
     */
    private final CLabel browserLoadingLabel;

    private final StackLayout stackLayout;

    protected final EmbeddedJxBrowser jxBrowser;

    protected BrowserComposite(TitlePanel parent,
            EmbeddedJxBrowser jxBrowser) {
        super(parent, 4);
        setLayoutData(parent.getContentLayoutData());
        this.jxBrowser = jxBrowser;
        stackLayout = new StackLayout();
        setLayout(stackLayout);

        // The label is created here, before the subclass field initializers create the browser
        // container, so it is the first child; no top control is chosen until a load event
        // arrives.
        browserLoadingLabel = new CLabel(this, SWT.CENTER);
        browserLoadingLabel.setText(Messages.Editor_browser_loading);
        browserLoadingLabel.setLayoutData(parent.getLayoutData());

        // Load events from here on drive which child the stack layout shows.
        jxBrowser.addLoadListener(new BrowserLoadListener());
    }

    public static BrowserComposite create(TitlePanel parent,
            EmbeddedJxBrowser jxBrowser) {
        if (SystemUtils.IS_OS_LINUX) {
            return new BrowserCompositeJavaFX(parent, jxBrowser);
        }
        return new BrowserCompositeSwing(parent, jxBrowser);
    }

    /**
     * Must return a child of this composite, because a StackLayout can only bring its own children
     * to the top.
     */
    protected abstract Composite getBrowserSWTContainer();

    protected void showLoadingLabel() {
        // Called from asyncExec runnables that may run after the composite has been disposed.
        if (!isDisposed()) {
            stackLayout.topControl = browserLoadingLabel;
            layout();
        }
    }

    protected void showBrowserComposite() {
        if (!isDisposed()) {
            stackLayout.topControl = getBrowserSWTContainer();
            layout();
        }
    }

    private class BrowserLoadListener implements EmbeddedBrowserLoadListener {

        @Override
        public void onStart() {
            // Deferred to the UI thread because SWT widgets may only be touched there.
            Display.getDefault().asyncExec(() -> {
                // restore default label
                if (!browserLoadingLabel.isDisposed()) {
                    browserLoadingLabel
                            .setText(Messages.Editor_browser_loading);
                }
                showLoadingLabel();
            });

        }

        @Override
        public void onLoad() {
            // The widgetset check runs JavaScript in the browser on the event thread, before
            // anything is posted; a false result leaves the loading label on top and only changes
            // its text.
            if (jxBrowser.isWidgetSetLoaded()) {
                Display.getDefault().asyncExec(() -> {
                    showBrowserComposite();
                });
            } else {
                Display.getDefault().asyncExec(() -> {
                    if (!browserLoadingLabel.isDisposed()) {
                        browserLoadingLabel
                                .setText(Messages.Browser_fail_loading_text);
                    }
                });
            }

        }

        @Override
        public void onFail(FailLoadingEvent e) {
            // Only the text changes here, so the view that is already on top stays there.
            Display.getDefault().asyncExec(() -> {
                if (!browserLoadingLabel.isDisposed()) {
                    browserLoadingLabel
                            .setText(Messages.Browser_fail_loading_text);
                }
            });
        }
    }

}
