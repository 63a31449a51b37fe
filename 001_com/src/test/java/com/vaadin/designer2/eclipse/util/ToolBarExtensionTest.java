/*
 * Lays out an editor-like toolbar in an 800-pixel-wide shell, with five push items and a fill
 * after each of the first four. It then checks that the toolbar's preferred width fits within its
 * bounds, so the fills have shrunk enough to keep the last item, preview, visible.
 */
package com.vaadin.designer2.eclipse.util;

import static org.junit.Assert.assertTrue;

import com.vaadin.designer2.eclipse.HeadlessPlatform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.Test;

/**
 * The editor toolbar, whose fills share the width its items leave.
 */
public class ToolBarExtensionTest {

    @Test
    public void fillsLeaveRoomForTheLastItem() throws Exception {
        HeadlessPlatform.start();
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        // Nested as in the editor, whose window background the toolbar paints with.
        Composite page = new Composite(shell, SWT.NONE);
        page.setLayout(new FillLayout());
        Composite area = new Composite(page, SWT.NONE);
        area.setLayout(new FillLayout());
        ToolBarExtension extension = new ToolBarExtension(area);
        ToolBar toolBar = extension.getToolBar();
        for (int i = 0; i < 4; i++) {
            new ToolItem(toolBar, SWT.PUSH).setText("item" + i);
            // A fill follows each of the first four items; none comes after the last item.
            extension.addFill();
        }
        new ToolItem(toolBar, SWT.PUSH).setText("preview");
        try {
            shell.setSize(800, 100);
            shell.open();
            // Layout and the draining of queued events are repeated three times before the width
            // is measured.
            for (int i = 0; i < 3; i++) {
                extension.layout();
                while (display.readAndDispatch()) {
                    // settle the layout
                }
            }

            // A toolbar wider than its place hides its last item.
            assertTrue(toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x <= toolBar
                    .getBounds().width);
        } finally {
            // Disposing the shell also disposes the nested composites, the toolbar and its items.
            shell.dispose();
        }
    }
}
