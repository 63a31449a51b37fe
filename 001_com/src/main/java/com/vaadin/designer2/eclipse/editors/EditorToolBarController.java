/*
 * Builds the designer editor's toolbar and keeps it in step with the editor and with external
 * browser connections. The constructor appends action items in their on-screen order, with
 * separators and fills between groups. Each item gets a shared listener that re-lays out the
 * toolbar on the UI thread whenever the item reports a change. The controller registers itself as
 * an editor-mode listener and, when the service exists, as an external connection listener, and
 * dispose undoes both. The editor part is held only weakly, so each use goes through a lookup that
 * can yield null.
 */
package com.vaadin.designer2.eclipse.editors;

import com.vaadin.designer2.eclipse.util.ToolBarController;
import com.vaadin.designer2.eclipse.util.ToolBarExtension;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.eclipse.views.utils.ViewUtil;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.services.ExternalConnectionService;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.external.ExternalConnectionListener;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class EditorToolBarController extends ToolBarController
        implements
            VaadinEditorListener,
            ExternalConnectionListener {

    private ConnectionsIndicatorItem connectionsIndicator;
    /**
     * Held weakly so the toolbar does not keep a closed editor alive; dispose and
     * getExternalConnectionService both skip their work once it has been cleared.
     */
    private final WeakReference<VaadinEditorPart> editorPart;
    private final PreviewRadioButtons modeButtons;
    private final SendErrorsOrFeedbackActionItem sendErrorsOrFeedbackItem;
    private final ThemeActionItem themeItem;

    public EditorToolBarController(VaadinEditorPart editorPart,
            ToolBarExtension toolBarExtension) {
        super(toolBarExtension);
        this.editorPart = new WeakReference<>(editorPart);

        // Shared by every item. The layout is posted with asyncExec so it runs on the UI thread
        // after the item's own update, and it is skipped if the toolbar has been disposed in the
        // meantime.
        VaadinEditorActionItem.ChangedListener redrawListener = new VaadinEditorActionItem.ChangedListener() {
            @Override
            public void changed(Item item) {
                Display.getDefault()
                        .asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                ToolBarExtension toolBar = getToolbarExtension();
                                if (toolBar != null && !toolBar.isDisposed()) {
                                    toolBar.layout(true);
                                }
                            }
                        });
            }
        };

        // Items appear in the order they are added, so moving an addItem, addSeparator or addFill
        // call reorders the toolbar.
        VaadinEditorActionItem item = new CenterPaperActionItem(editorPart);
        item.addChangeListener(redrawListener);
        addItem(item);

        item = new PageSizeActionItem(editorPart);
        item.addChangeListener(redrawListener);
        addItem(item);

        toolBarExtension.addSeparator();

        item = new RotateOption(editorPart);
        item.addChangeListener(redrawListener);
        addItem(item);

        item = new DesignSettingsActionItem(editorPart);
        item.addChangeListener(redrawListener);
        addItem(item);

        toolBarExtension.addSeparator();

        themeItem = new ThemeActionItem(editorPart);
        themeItem.addChangeListener(redrawListener);
        addItem(themeItem);

        // Only an incompatible environment gets the warning item, which is placed after its own
        // fill.
        if (!VisualDesignerPluginUtil.isCompatibleEnvironment()) {
            toolBarExtension.addFill();

            ShowEnvWarningsActionItem envWarningsItem = new ShowEnvWarningsActionItem(
                    editorPart);
            envWarningsItem.addChangeListener(redrawListener);
            addItem(envWarningsItem);
        }
        toolBarExtension.addFill();

        sendErrorsOrFeedbackItem = new SendErrorsOrFeedbackActionItem(
                editorPart);
        sendErrorsOrFeedbackItem.addChangeListener(redrawListener);
        addItem(sendErrorsOrFeedbackItem);

        toolBarExtension.addFill();

        modeButtons = new PreviewRadioButtons(editorPart);
        modeButtons.addChangeListener(redrawListener);
        addItem(modeButtons);

        toolBarExtension.addFill();

        item = new BrowserPreviewActionItem(editorPart);
        item.addChangeListener(redrawListener);
        addItem(item);

        // Both registrations must be matched in dispose; the connection listener is skipped when
        // no service provider exists for this editor's factory id.
        editorPart.addVaadinEditorListener(this);
        if (getExternalConnectionService() != null) {
            getExternalConnectionService().addExternalConnectionListener(this);
        }
    }

    /**
     * Unregisters the listeners only while the editor part is still reachable. The feedback and
     * theme items are disposed in every case, and they are the only items given an explicit
     * dispose here.
     */
    public void dispose() {
        VaadinEditorPart part = editorPart.get();
        if (part != null) {
            part.removeVaadinEditorListener(this);
            if (getExternalConnectionService() != null) {
                getExternalConnectionService()
                        .removeExternalConnectionListener(this);
            }
        }
        sendErrorsOrFeedbackItem.dispose();
        themeItem.dispose();
    }

    @Override
    public void onConnectionCountChanged() {
        // Runs on the UI thread because it creates, retitles and disposes SWT widgets.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (getExternalConnectionService() == null) {
                    return;
                }
                int count = getExternalConnectionService()
                        .getExternalConnectionCount();
                // With at least one connection, the indicator is created on demand, or recreated
                // if an earlier zero count disposed its tool item. Its tooltip then shows the
                // count; for example, 2 connected browsers formats the message with 2.
                if (count > 0) {
                    if (connectionsIndicator == null
                            || connectionsIndicator.getToolItem()
                                    .isDisposed()) {
                        connectionsIndicator = new ConnectionsIndicatorItem(
                                editorPart.get());
                        addItem(connectionsIndicator);
                        getToolbarExtension().layout();
                    }
                    connectionsIndicator.getToolItem().setToolTipText(
                            MessageFormat.format(
                                    Messages.Editor_external_connection_external_browsers_connected,
                                    count));
                } else if (connectionsIndicator != null) {
                    // Only the tool item is disposed; the field keeps the old wrapper, and the
                    // isDisposed check above uses that to recreate it on the next positive count.
                    connectionsIndicator.getToolItem().dispose();

                    ToolBarExtension toolbar = getToolbarExtension();
                    if (toolbar != null && !toolbar.isDisposed()) {
                        toolbar.layout();
                    }
                }
            }
        });
    }

    @Override
    public void onEditorModeChanged(EditorMode mode) {
        modeButtons.onEditorModeChanged(mode);
    }

    /**
     * Returns null when the editor part has been collected or when no provider is registered for
     * the editor's factory id, so every caller checks the result.
     */
    private ExternalConnectionService getExternalConnectionService() {
        VaadinEditorPart part = editorPart.get();
        if (part != null) {
            VaadinEditor editor = part.getEditor();
            String serviceFactoryId = editor.getServiceFactoryId();
            if (ServiceFactory.isProviderAvailable(serviceFactoryId)) {
                return ServiceFactory.getService(serviceFactoryId,
                        ExternalConnectionService.class);
            }
        }
        return null;
    }

    /**
     * Base for toolbar entries tied to one editor part: it holds the part weakly, resolves the
     * part's services, and lets the controller listen for item changes.
     */
    public static abstract class VaadinEditorActionItem
            implements
                ToolBarController.ToolBarActionItem {

        interface ChangedListener {
            void changed(Item item);
        }

        /**
         * Listeners are notified in registration order; adding one twice makes it fire twice, and
         * remove drops only the first match.
         */
        private final List<ChangedListener> changeListeners = new ArrayList<>();

        private final WeakReference<VaadinEditorPart> editorPart;

        public VaadinEditorActionItem(VaadinEditorPart editorPart) {
            super();
            this.editorPart = new WeakReference<>(editorPart);
        }

        public void addChangeListener(ChangedListener listener) {
            changeListeners.add(listener);
        }

        public VaadinEditorPart getVaadinEditorPart() {
            return editorPart.get();
        }

        /**
         * Both lookups dereference the editor part directly, so they need the editor part to still
         * be reachable.
         */
        public IProject getProject() {
            return getVaadinEditorPart().getProject();
        }

        public ViewPortService getViewPortService() {
            return ServiceFactory.getService(
                    getVaadinEditorPart().getEditor().getServiceFactoryId(),
                    ViewPortService.class);
        }

        public void removeChangeListener(ChangedListener listener) {
            changeListeners.remove(listener);
        }

        /**
         * Subclasses that hold resources override this; the controller calls it only for the theme
         * and feedback items.
         */
        public void dispose() {
            // No-op
        }

        /**
         * Subclasses call this after their item changes so that listeners, such as the
         * controller's relayout listener, run.
         */
        protected void changed(Item item) {
            for (ChangedListener changedListener : changeListeners) {
                changedListener.changed(item);
            }
        }

        /**
         * Convenience method to fetch a toolbar icon as {@link Image}. If
         * background defined in tool item's {@link ToolBar} parent is dark then
         * image is also inverted.
         *
         * @param tb
         *            {@link ToolBar}
         * @param iconName
         *            Name of the icon.
         */
        protected Image getIcon(ToolBar tb, String iconName) {
            if (ViewUtil.isDark(tb.getParent().getBackground())) {
                return ViewUtil.invertImage(ViewUtil.getToolIcon(iconName));
            } else {
                return ViewUtil.getToolIcon(iconName);
            }
        }

    }

    private class RotateOption extends VaadinEditorActionItem {

        public RotateOption(VaadinEditorPart editorPart) {
            super(editorPart);
        }

        /**
         * Swaps the viewport's paper width and height, so 1024 x 768 becomes 768 x 1024, then
         * reports the change so the toolbar re-lays out.
         */
        @Override
        public void createItem(ToolBar toolBar) {
            final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
            item.setImage(getIcon(toolBar, "page_orientation"));
            item.setToolTipText(Messages.Toolbar_page_rotate);
            item.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    ViewPortService service = getViewPortService();
                    int paperWidth = service.getPaperWidth();
                    int paperHeight = service.getPaperHeight();
                    service.setPaperSize(paperHeight, paperWidth);
                    changed(item);
                }
            });
        }
    }

    /**
     * Warning icon shown only while external browsers are connected; the controller creates its
     * tool item and disposes it from onConnectionCountChanged.
     */
    private class ConnectionsIndicatorItem extends VaadinEditorActionItem {

        private ToolItem item;

        public ConnectionsIndicatorItem(VaadinEditorPart editorPart) {
            super(editorPart);
        }

        @Override
        public void createItem(ToolBar toolBar) {
            item = new ToolItem(toolBar, SWT.PUSH);
            item.setImage(ViewUtil.getToolIcon("warning"));
        }

        /**
         * Null until createItem has run on a toolbar.
         */
        public ToolItem getToolItem() {
            return item;
        }
    }

    /**
     * Three radio items for design, source and preview mode. Clicking one switches the editor
     * mode, and mode changes coming from the editor move the selection back here.
     */
    private static class PreviewRadioButtons extends VaadinEditorActionItem
            implements
                SelectionListener {

        private ToolItem edit;
        private ToolItem preview;
        private ToolItem source;

        public PreviewRadioButtons(VaadinEditorPart editorPart) {
            super(editorPart);
        }

        @Override
        public void createItem(ToolBar toolBar) {
            edit = new ToolItem(toolBar, SWT.BORDER | SWT.RADIO);
            edit.setImage(getIcon(toolBar, "pen"));
            edit.setToolTipText(Messages.Editor_toolbar_design_mode);
            edit.setSelection(true);
            edit.addSelectionListener(this);

            source = new ToolItem(toolBar, SWT.BORDER | SWT.RADIO);
            source.setImage(getIcon(toolBar, "code"));
            source.setToolTipText(Messages.Editor_toolbar_source_mode);
            source.addSelectionListener(this);

            preview = new ToolItem(toolBar, SWT.BORDER | SWT.RADIO);
            preview.setImage(getIcon(toolBar, "eye"));
            preview.setToolTipText(Messages.Editor_toolbar_preview_mode);
            preview.addSelectionListener(this);
        }

        /**
         * Clears all three items, then selects the one for the given mode, so exactly one stays
         * selected for the three known modes; requires createItem to have run.
         */
        public void onEditorModeChanged(EditorMode mode) {
            edit.setSelection(false);
            preview.setSelection(false);
            source.setSelection(false);
            switch (mode) {
                case EDIT :
                    edit.setSelection(true);
                    break;
                case PREVIEW :
                    preview.setSelection(true);
                    break;
                case SOURCE :
                    source.setSelection(true);
                    break;
            }
        }

        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
        }

        /**
         * SWT fires selection on both the radio item being deselected and the one being selected.
         * isActivated picks only the item that is now selected, so the deselection event matches
         * no branch.
         */
        @Override
        public void widgetSelected(SelectionEvent event) {
            if (isActivated(edit, event)) {
                getVaadinEditorPart().activateEditMode();
                changed(edit);
            } else if (isActivated(source, event)) {
                getVaadinEditorPart().activateSourceMode();
                changed(source);
            } else if (isActivated(preview, event)) {
                getVaadinEditorPart().activatePreviewMode();
                changed(preview);
            }
        }

        /**
         * True only when the event came from this item and the item is now selected.
         */
        private boolean isActivated(ToolItem item, SelectionEvent event) {
            if (event.widget.equals(item)) {
                if (item.getSelection()) {
                    return true;
                }
            }
            return false;
        }

    }

}
