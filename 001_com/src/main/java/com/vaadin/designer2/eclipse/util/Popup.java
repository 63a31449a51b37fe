/*
 * Keeps one borderless, on-top shell with a fill layout and reads and sets its location, size and
 * visibility. Every setVisible call notifies registered listeners with a "visible" event carrying
 * the old and new state. This includes the hides the shell listener triggers when the shell loses
 * activation or a close is requested.
 */
package com.vaadin.designer2.eclipse.util;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

/**
 * Wraps a borderless, always-on-top shell. It hides itself when it loses activation or is closed,
 * and reports visibility changes to listeners as "visible" property events.
 */
public class Popup {

    /**
     * NO_TRIM drops the title bar, so the popup is shown or hidden only by code or by the shell
     * listener.
     */
    private static final int SHELL_STYLE = SWT.ON_TOP | SWT.NO_TRIM | SWT.BORDER;

    /**
     * Iteration is weakly consistent, so a listener may remove itself while an event is being
     * fired without a ConcurrentModificationException.
     */
    private final Collection<IPropertyChangeListener> listeners = new ConcurrentLinkedQueue<IPropertyChangeListener>();

    private final Shell shell;

    public Popup(Shell parent) {
        this.shell = new Shell(parent, SHELL_STYLE);
        this.shell.setLayout(new FillLayout());
        this.shell.addShellListener(new ActivationListener());
    }

    public void addPropertyChangeListener(IPropertyChangeListener listener) {
        // Duplicates are rejected because the same listener would otherwise receive each event
        // twice.
        if (listeners.contains(listener)) {
            throw new IllegalArgumentException("Listener already added.");
        }
        listeners.add(listener);
    }

    public Point getLocation() {
        return getShell().getLocation();
    }

    public Shell getShell() {
        return this.shell;
    }

    public Point getSize() {
        return getShell().getSize();
    }

    public boolean isVisible() {
        return getShell().isVisible();
    }

    public void removePropertyChangeListener(IPropertyChangeListener listener) {
        listeners.remove(listener);
    }

    public void setLocation(int x, int y) {
        getShell().setLocation(x, y);
    }

    public void setLocation(Point location) {
        getShell().setLocation(location);
    }

    public void setSize(int width, int height) {
        getShell().setSize(width, height);
    }

    public void setSize(Point size) {
        getShell().setSize(size);
    }

    public void setVisible(boolean visible) {
        // This is read before the change so the event reports the transition. An event fires even
        // when the old and new values are equal.
        boolean oldVisible = getShell().isVisible();
        getShell().setVisible(visible);
        if (visible) {
            // Focus goes to the shell, so a later loss of activation triggers the auto-hide.
            getShell().setFocus();
        }
        firePropertyChange(new PropertyChangeEvent(this, "visible",
                oldVisible, visible));
    }

    protected void firePropertyChange(PropertyChangeEvent event) {
        for (IPropertyChangeListener listener : listeners) {
            listener.propertyChange(event);
        }
    }

    /**
     * The Class ActivationListener hides popup when lose focus.
     *
     */
    private final class ActivationListener extends ShellAdapter {

        public ActivationListener() {
        }

        @Override
        public void shellDeactivated(ShellEvent e) {
            // Hiding waits until the current event dispatch finishes. The shell may be disposed by
            // then, which is why the check is needed.
            e.display.asyncExec(new Runnable() {
                @Override
                public void run() {
                    if (getShell().isDisposed()) {
                        return;
                    }
                    setVisible(false);
                }
            });
        }

        @Override
        public void shellClosed(ShellEvent e) {
            // Escape closes a shell, which would dispose it: the popup is hidden instead, so it
            // can be shown again.
            e.doit = false;
            setVisible(false);
        }
    }

}
