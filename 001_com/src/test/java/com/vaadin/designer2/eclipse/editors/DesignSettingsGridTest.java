/*
 * Drives the grid type combo of the design settings popup and checks the grid code it writes into
 * the editor's view-port properties, and that a code set on the properties is shown back in the
 * combo. SiteLessEditor supplies the input file and a local service factory without a workbench.
 * It is registered as a service factory provider around each test, so ViewPortService can be
 * fetched by the editor's id. The toolbar item builds the popup. Each choice selects an item and
 * fires Selection, and the display queue is drained after each step so posted updates have run.
 */
package com.vaadin.designer2.eclipse.editors;

import static org.junit.Assert.assertEquals;

import com.vaadin.designer2.eclipse.HeadlessPlatform;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.annotations.LocalServiceProvider;
import com.vaadin.designer2.services.viewport.EditorProperties;
import com.vaadin.designer2.services.viewport.PropertiesProvider;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The grid codes that the design settings popup writes to the design's properties, and reads back.
 */
public class DesignSettingsGridTest {

    /**
     * An editor with its input and services, but without a workbench site.
     */
    @LocalServiceProvider
    private static class SiteLessEditor extends VaadinEditor {
        /**
         * Built with the editor as its provider; getServiceFactory returns this one instance.
         */
        private final ServiceFactory serviceFactory = new ServiceFactory(this);

        SiteLessEditor(IFile file) {
            // Only the input is set; nothing here gives the editor a workbench site.
            setInput(new FileEditorInput(file));
        }

        @Override
        public ServiceFactory getServiceFactory() {
            return serviceFactory;
        }
    }

    private Display display;
    private Shell shell;
    private SiteLessEditor editor;

    @Before
    public void setUp() throws Exception {
        HeadlessPlatform.start();
        display = Display.getDefault();
        shell = new Shell(display);
        IFile file = HeadlessPlatform.createFile(
                HeadlessPlatform.createProject("grid"), "Grid.html", "");
        editor = new SiteLessEditor(file);
        // Registered so that ServiceFactory.getService can resolve the editor's id; tearDown
        // unregisters it, and disposing the shell there also disposes the toolbar and the popup's
        // child shell.
        ServiceFactory.registerServiceFactoryProvider(editor);
    }

    @After
    public void tearDown() {
        ServiceFactory.unregisterServiceFactoryProvider(editor);
        shell.dispose();
    }

    @Test
    public void gridTypeChoicesWriteGridCodes() {
        ViewPortService viewPort = ServiceFactory
                .getService(editor.getServiceFactoryId(), ViewPortService.class);
        PropertiesProvider properties = EditorProperties.create();
        viewPort.setProperties(properties);
        ToolBar toolBar = new ToolBar(shell, SWT.NONE);
        DesignSettingsActionItem item = new DesignSettingsActionItem(
                new VaadinEditorPart(editor));
        item.createItem(toolBar);
        dispatch();
        // The popup opens as the first child shell of the test shell, and the combo is found by a
        // depth-first search of it.
        Combo gridType = findCombo(shell.getShells()[0]);

        choose(gridType, Messages.Settings_combobox_regular);
        // Regular writes RegularGrid with one number and Column writes ColumnGrid with two; the 20
        // and 60 are set by the popup, not by this test.
        assertEquals("RegularGrid,20", properties.getGrid());
        choose(gridType, Messages.Settings_combobox_column);
        assertEquals("ColumnGrid,20,60", properties.getGrid());

        // Reverse direction: a code set straight on the properties, once the queue is drained,
        // selects the matching combo entry; choosing Disabled afterwards removes the code, so
        // getGrid returns null.
        properties.setGrid("RegularGrid,35");
        dispatch();
        assertEquals(Messages.Settings_combobox_regular, gridType.getText());
        choose(gridType, Messages.Settings_combobox_disabled);
        assertEquals(null, properties.getGrid());
    }

    private void choose(Combo combo, String item) {
        // If the label is not among the items, indexOf yields -1, which Combo.select ignores, so
        // the listener then runs with the previous choice.
        combo.select(Arrays.asList(combo.getItems()).indexOf(item));
        // Combo.select fires no Selection event by itself, so the event is sent explicitly.
        combo.notifyListeners(SWT.Selection, new Event());
        dispatch();
    }

    private void dispatch() {
        // readAndDispatch returns false once the queue is empty and the loop never sleeps, so only
        // work already queued is run.
        while (display.readAndDispatch()) {
            // Runs the posted updates
        }
    }

    /**
     * Depth-first in child order; returns the first Combo found, or null when the tree holds none.
     */
    private static Combo findCombo(Composite composite) {
        for (Control child : composite.getChildren()) {
            if (child instanceof Combo) {
                return (Combo) child;
            } else if (child instanceof Composite) {
                Combo combo = findCombo((Composite) child);
                if (combo != null) {
                    return combo;
                }
            }
        }
        return null;
    }
}
