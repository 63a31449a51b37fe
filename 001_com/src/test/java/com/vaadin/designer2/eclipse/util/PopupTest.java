/*
 * Checks that closing a popup's shell, as Escape does, only hides it: the shell stays undisposed
 * and the popup can be made visible again. A parent shell is created with each test instance and
 * disposed after the test.
 */
package com.vaadin.designer2.eclipse.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * A toolbar popup, closed as Escape closes it.
 */
public class PopupTest {

    private final Shell parent = new Shell(Display.getDefault());

    @After
    public void tearDown() {
        parent.dispose();
    }

    @Test
    public void closingHidesThePopupSoItCanBeShownAgain() {
        Popup popup = new Popup(parent);
        popup.setVisible(true);

        popup.getShell().close();

        assertFalse(popup.getShell().isDisposed());
        assertFalse(popup.isVisible());
        popup.setVisible(true);
        assertTrue(popup.isVisible());
    }
}
