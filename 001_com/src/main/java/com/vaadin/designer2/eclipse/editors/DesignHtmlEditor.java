/*
 * Edits an HTML design source as text and keeps it in sync both ways with a shared design model.
 * Each text edit marks the text dirty and schedules a validation one second later on a background
 * thread. Valid text is pushed into the model on the UI thread. Model changes and HTML-persisted
 * property changes mark the model dirty and, while the page is active, rewrite the document with
 * its listeners detached, so the rewrite is not taken as a user edit. Activating the page pulls
 * text from the model, while deactivating, saving or saving-as validate the text and push it back.
 * Editing and model-to-text rewrites depend on the license state allowing saving.
 */
package com.vaadin.designer2.eclipse.editors;

import com.vaadin.designer2.eclipse.preferences.VisualDesignerPreferences;
import com.vaadin.designer2.eclipse.util.TitlePanel;
import com.vaadin.designer2.eclipse.util.ToolBarExtension;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModelChangeListener;
import com.vaadin.designer2.model.DesignModelEvent;
import com.vaadin.designer2.model.DesignSourceChange;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.model.vaadin.HtmlSourceValidationResult;
import com.vaadin.designer2.model.vaadin.VaadinModelUtil;
import com.vaadin.designer2.services.SelectionService;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.license.LicenseState;
import com.vaadin.designer2.services.license.LicenseValidationListener;
import com.vaadin.designer2.services.license.LicenseValidationService;
import com.vaadin.designer2.services.model.ModelService;
import com.vaadin.designer2.services.viewport.EditorPropertyEvent;
import com.vaadin.designer2.services.viewport.EditorPropertyListener;
import com.vaadin.designer2.services.viewport.PropertiesProvider;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.IEncodingSupport;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;

public class DesignHtmlEditor extends StructuredTextEditor {

    /**
     * Static registry of the listeners added to each document, so setHtml can detach them all and
     * later reattach the same set. addListener and removeListener change both the document and the
     * record. addListeners and removeListeners only toggle the recorded listeners on the document
     * and leave the record as it is.
     */
    private static class DocumentListenersRegistry {

        /**
         * One registry is shared by every editor instance, so the map holds the documents of all
         * open editors.
         */
        private static final DocumentListenersRegistry instance = new DocumentListenersRegistry();

        /**
         * An entry is dropped when its last listener is removed, so a document with no recorded
         * listeners has no key.
         */
        private Map<IDocument, Collection<IDocumentListener>> documentListeners = new HashMap<>();

        public void addListener(IDocument document, IDocumentListener l) {
            if (document == null) {
                return;
            }

            // The listener is attached first and then recorded; adding the same listener twice
            // records it twice.
            document.addDocumentListener(l);
            Collection<IDocumentListener> collection = documentListeners
                    .get(document);
            if (collection == null) {
                collection = new ArrayList<>(1);
                documentListeners.put(document, collection);
            }

            collection.add(l);
        }

        public void addListeners(IDocument document) {
            if (document == null) {
                return;
            }

            Collection<IDocumentListener> collection = documentListeners
                    .get(document);
            // Reattaches every recorded listener without changing the record; pairs with
            // removeListeners.
            for (IDocumentListener l : collection) {
                document.addDocumentListener(l);
            }
        }

        public void removeListener(IDocument document, IDocumentListener l) {
            if (document == null) {
                return;
            }
            document.removeDocumentListener(l);
            Collection<IDocumentListener> collection = documentListeners
                    .get(document);
            if (collection != null) {
                collection.remove(l);
                // Dropping the empty list keeps the static map from holding on to documents nobody
                // listens to.
                if (collection.isEmpty()) {
                    documentListeners.remove(document);
                }
            }
        }

        public void removeListeners(IDocument document) {
            if (document == null) {
                return;
            }
            Collection<IDocumentListener> collection = documentListeners
                    .get(document);
            // Detaches the listeners but keeps the record, so addListeners can restore exactly
            // this set.
            for (IDocumentListener l : collection) {
                document.removeDocumentListener(l);
            }
        }

    }

    /**
     * Debounces text edits. Each change marks the text dirty and replaces any pending validation
     * with a new one one second out, so a burst of typing leads to one validation after the pause.
     */
    private class DocumentHandler implements IDocumentListener {

        /**
         * A single background thread per handler runs the validations. updateModelFromText moves
         * the model work back to the UI thread. The pool is shut down in dispose.
         */
        private final ScheduledExecutorService service = Executors
                .newScheduledThreadPool(1);

        @Override
        public void documentAboutToBeChanged(DocumentEvent event) {
        }

        @Override
        public void documentChanged(DocumentEvent event) {
            markTextModelDirty();
            if (currentModelUpdateJob != null
                    && !currentModelUpdateJob.isDone()) {
                // cancel(false) stops only a job that has not started yet; a validation already
                // running is not interrupted.
                currentModelUpdateJob.cancel(false);
            }
            // Example: edits at 0.0s and 0.6s. The job due at 1.0s is cancelled at 0.6s, and the
            // new one fires at 1.6s.
            currentModelUpdateJob = service.schedule(
                    DesignHtmlEditor.this::validateAndUpdateModelSilently, 1,
                    TimeUnit.SECONDS);
        }

    }

    /**
     * isEditable depends on the license state, so the editor state is re-evaluated on the UI
     * thread whenever a license validation finishes.
     */
    private final class EditorLicenseValidationListener
            implements LicenseValidationListener {

        @Override
        public void licenseValidated(Object jobID, LicenseState state) {
            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {
                    updateState(getEditorInput());
                }
            });
        }
    }

    /**
     * Posts itself to the UI thread, because run touches the document through updateTextFromModel.
     */
    private class ModelChangeListener
            implements DesignModelChangeListener, Runnable {

        @Override
        public void onModelChanged(DesignModelEvent changeEvent) {
            Display.getDefault().asyncExec(this);
        }

        @Override
        public void run() {
            markModelDirty();
            updateTextFromModel();
        }

    }

    private class PropertyChangeListener
            implements EditorPropertyListener, Runnable {

        @Override
        public void onEditorPropertyChange(EditorPropertyEvent evt) {
            // Only properties stored in the HTML change the text; other property changes are
            // ignored.
            if (evt.getProperty().isPersistedInHtml()) {
                Display.getDefault().asyncExec(this);
            }
        }

        @Override
        public void run() {
            markModelDirty();
            updateTextFromModel();
        }

    }

    /**
     * When the viewer's input is being replaced by null, the debounce listener is unregistered
     * from the document and this handler removes itself.
     */
    private class TextInputHandler implements ITextInputListener {

        @Override
        public void inputDocumentAboutToBeChanged(IDocument oldInput,
                IDocument newInput) {
            if (newInput == null) {
                // At this point getDocument still returns the old document, which is the one the
                // listener was registered on.
                DocumentListenersRegistry.instance.removeListener(
                        getTextViewer().getDocument(), documentListener);
                getTextViewer().removeTextInputListener(this);
            }
        }

        @Override
        public void inputDocumentChanged(IDocument oldInput,
                IDocument newInput) {
        }

    }

    /**
     * A shared service, not one looked up per editor through the owner's factory id.
     */
    private static LicenseValidationService getLicenseValidationService() {
        return ServiceFactory
                .getSharedService(LicenseValidationService.class);
    }

    /**
     * Held weakly so this page does not keep the owning editor alive. Most methods return early,
     * or throw IllegalStateException, once it has been collected.
     */
    private final WeakReference<VaadinEditor> editor;

    private final LicenseValidationListener licenseHandler = new EditorLicenseValidationListener();

    private final PropertyChangeListener propertyChangeListener = new PropertyChangeListener();
    private final ModelChangeListener modelChangeListener = new ModelChangeListener();

    /**
     * True while this page is active; model-to-text rewrites happen only while it is true.
     */
    private boolean active;

    /**
     * Set when the model changed and the change has not been written into the document yet;
     * isDirty reports it.
     */
    private boolean modelDirty;

    public static final String DESIGN_HTML_EDITOR_ID = "DesignHtmlEditorId";

    private EditorToolBarController toolbarController;

    /**
     * Set by each document edit and cleared once the text has been pushed into the model.
     * updateModelFromText does nothing while it is false.
     */
    private boolean textModelDirty;

    /**
     * The pending debounced validation; only DocumentHandler reads and replaces it.
     */
    private ScheduledFuture<?> currentModelUpdateJob = null;

    private DocumentHandler documentListener = new DocumentHandler();

    private ToolBarExtension toolBarExtension;

    public DesignHtmlEditor(VaadinEditor editor) {
        this.editor = new WeakReference<>(editor);
    }

    @Override
    public void createPartControl(Composite parent) {
        VaadinEditor vaadinEditor = editor.get();
        if (vaadinEditor == null) {
            return;
        }
        // The text control is wrapped in a title panel, with the toolbar extension above it.
        TitlePanel titlePanel = new TitlePanel(parent);
        toolBarExtension = new ToolBarExtension(titlePanel, vaadinEditor, true);
        toolBarExtension.setLayoutData(titlePanel.getTitleLayoutData());

        super.createPartControl(titlePanel);

        // Index 1 relies on the toolbar extension being the panel's first child and the text
        // control created by super being the second.
        Control realControl = titlePanel.getChildren()[1];
        realControl.setLayoutData(titlePanel.getContentLayoutData());

        final VaadinEditorPart visualEditor = vaadinEditor.getVisualEditor();
        // The toolbar controller exists only when there is a visual editor, which is why dispose
        // null-checks it.
        if (visualEditor != null) {
            toolbarController = new EditorToolBarController(visualEditor,
                    toolBarExtension);
        }
        // Registered after super has created the viewer, so its document is available.
        DocumentListenersRegistry.instance.addListener(
                getTextViewer().getDocument(), documentListener);

        ensureEncoding();
    }

    @Override
    protected StructuredTextViewer createStructedTextViewer(Composite parent,
            IVerticalRuler verticalRuler, int styles) {
        StructuredTextViewer structuredTextViewer = super.createStructedTextViewer(
                parent, verticalRuler, styles);
        // Each viewer created gets the handler, so the debounce listener is unregistered when the
        // viewer loses its input.
        structuredTextViewer.addTextInputListener(new TextInputHandler());

        return structuredTextViewer;
    }

    @Override
    protected void doSetInput(IEditorInput input) throws CoreException {
        // The viewer is captured before super changes the input. The listener is removed from the
        // old document here and added to the new one afterwards, so the old document stops
        // scheduling validations.
        StructuredTextViewer textViewer = getTextViewer();
        if (textViewer != null) {
            DocumentListenersRegistry.instance.removeListener(
                    textViewer.getDocument(), documentListener);
        }
        super.doSetInput(input);
        if (textViewer != null) {
            DocumentListenersRegistry.instance.addListener(
                    textViewer.getDocument(), documentListener);
        }
    }

    @Override
    public void dispose() {
        // Unhooks the listeners that init registered on the shared services. The scheduler is shut
        // down only after super.dispose; shutdownNow tries to interrupt a running validation.
        if (getModelService() != null) {
            getModelService().getModel().removeChangeListener(modelChangeListener);
        }
        if (getProperties() != null) {
            getProperties().removeEditorPropertyListener(propertyChangeListener);
        }
        getLicenseValidationService().removeLicenseValidationListener(licenseHandler);
        // toolBarExtension is created in createPartControl, so this relies on that having run.
        toolBarExtension.dispose();
        if (toolbarController != null) {
            toolbarController.dispose();
        }
        toolbarController = null;
        toolBarExtension = null;
        super.dispose();
        documentListener.service.shutdownNow();
        documentListener = null;
    }

    @Override
    public FileEditorInput getEditorInput() {
        // Relies on the input always being a FileEditorInput; any other input throws
        // ClassCastException.
        return (FileEditorInput) super.getEditorInput();
    }

    @Override
    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException {
        // super runs first so the site and input are set before listeners can fire.
        // getModelService below throws if the owning editor is already gone.
        super.init(site, input);

        getLicenseValidationService().addLicenseValidationListener(licenseHandler);
        getModelService().getModel().addChangeListener(modelChangeListener);
        getProperties().addEditorPropertyListener(propertyChangeListener);
    }

    @Override
    public boolean isEditable() {
        // Read-only whenever the license forbids saving, even if the base editor allows editing.
        if (super.isEditable()
                && getLicenseValidationService().getState().isSavingAllowed()) {
            return true;
        }
        return false;
    }

    public void setActive(boolean active) {
        // Calling again with the same value does nothing.
        if (this.active == active) {
            return;
        }
        this.active = active;
        // Becoming active shows the latest model. Becoming inactive pushes the typed text into the
        // model, with an error dialog if the text is invalid.
        if (active) {
            updateTextFromModel();
        } else {
            validateAndUpdateModel();
        }
    }

    /**
     * Marks the model as changed and notifies listeners that the dirty state
     * of the editor changed.
     */
    public void markModelDirty() {
        modelDirty = true;
        firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    /**
     * Updates the model to the editor's text contents.
     */
    public void updateModelFromText() {
        // Runs later on the UI thread, so the background validation never touches the model or the
        // selection itself. textModelDirty is checked inside the runnable, so several queued runs
        // push at most once per batch of edits.
        Display.getDefault().asyncExec(() -> {
            if (textModelDirty) {
                // The selection is cleared, attributed to this editor's id, before the model is
                // rebuilt from the text.
                getSelectionService().setSelection(null, DESIGN_HTML_EDITOR_ID);
                getModelService().getModel().refreshAndNotify(
                        new DesignSourceChange(getTextFromEditor()));
                textModelDirty = false;
            }
        });
    }

    private void updateTextFromModel() {
        if (!active) {
            return;
        }
        updateTextFromDirtyModel();
    }

    /**
     * Sets the needs-update flag before calling the updater, so the Java file is regenerated on
     * every save.
     */
    private void updateJavaFile() {
        VaadinEditor vaadinEditor = editor.get();
        if (vaadinEditor == null) {
            return;
        }
        final VaadinEditor.JavaFileUpdater javaFileUpdater = vaadinEditor
                .getJavaFileUpdater();
        if (javaFileUpdater != null) {
            javaFileUpdater.setJavaFileNeedsUpdate(true);
            javaFileUpdater.updateJavaFile();
        }
    }

    /**
     * Writes the model's HTML into the document only when the model is dirty, the owner is alive
     * and the license allows saving. If it fails, the error is reported as a background error and
     * modelDirty stays set, so isDirty stays true and the next call tries again.
     */
    private void updateTextFromDirtyModel() {
        if (!modelDirty) {
            return;
        }
        VaadinEditor vaadinEditor = editor.get();
        if (vaadinEditor == null) {
            return;
        }
        if (!getLicenseValidationService().getState().isSavingAllowed()) {
            return;
        }
        try {
            final String html = getHtmlFromModel();
            setHtml(html);

            modelDirty = false;
            // Fired because isDirty may have changed to false now that the document holds the
            // model's text.
            firePropertyChange(IEditorPart.PROP_DIRTY);
        } catch (Exception e) {
            VisualDesignerPluginUtil.handleBackgroundException(
                    vaadinEditor.getProject(), IStatus.ERROR,
                    "Failed to update html from model", e); //$NON-NLS-1$
        }
    }

    /**
     * An empty or null serialization falls back to the bundled Blank.html template. If that
     * template stream is missing, the empty or null result is returned, and setHtml ignores null.
     */
    private String getHtmlFromModel() throws IOException {
        String result = ModelUtil.toHTML(getModelService().getModel());

        if (!StringUtils.isEmpty(result)) {
            return result;
        } else {
            try (InputStream is = VisualDesignerPluginUtil
                    .getHtmlTemplateStream("Blank.html")) {
                if (is != null) {
                    result = IOUtils.toString(is, StandardCharsets.UTF_8);
                }
            }
        }
        return result;
    }

    private void setHtml(final String html) {
        final StructuredTextViewer textViewer = getTextViewer();
        if (textViewer == null) {
            return;
        }
        IDocument document = textViewer.getDocument();
        if (html == null) {
            return;
        }
        if (document == null) {
            return;
        }

        // Identical text is skipped, so an unchanged model fires no document events.
        if (!html.equals(document.get())) {

            try {
                // All recorded listeners are detached so the rewrite is not treated as an edit.
                // Otherwise DocumentHandler would mark the text dirty and push the same text back
                // into the model, producing another model change. The finally block reattaches
                // them even if set throws.
                DocumentListenersRegistry.instance.removeListeners(document);
                document.set(html);
            } finally {
                DocumentListenersRegistry.instance.addListeners(document);
            }
        }
    }

    @Override
    public boolean isDirty() {
        // The editor is dirty when either the document has unsaved edits or model changes have not
        // yet been written into the text.
        if (!super.isDirty() && !modelDirty) {
            return false;
        }

        return true;
    }

    @Override
    public void doSave(IProgressMonitor progressMonitor) {
        // Order matters: model changes go into the text first, then the text is validated and
        // pushed back, then the Java file is updated, and only then does super write the file.
        // Invalid text shows an error and cancels the save through the monitor.
        updateTextFromDirtyModel();
        if (validateAndUpdateModel()) {
            updateJavaFile();
            super.doSave(progressMonitor);
        } else {
            // cancel save silently
            progressMonitor.setCanceled(true);
        }
    }

    private static Logger getLogger() {
        return Logger.getLogger(DesignHtmlEditor.class.getName());
    }

    private SelectionService<DesignModel.DesignComponentId> getSelectionService() {
        VaadinEditor vaadinEditor = editor.get();
        if (vaadinEditor == null) {
            // Thrown once the weakly held owner has been collected.
            throw new IllegalStateException(
                    "Cannot fetch service without an active editor");
        }
        return ServiceFactory.getService(
                vaadinEditor.getServiceFactoryId(), SelectionService.class);
    }

    @Override
    public void doSaveAs() {
        // Same sequence as doSave. Invalid text shows the error dialog and no save-as takes place.
        updateTextFromDirtyModel();
        if (validateAndUpdateModel()) {
            updateJavaFile();
            super.doSaveAs();
        }
    }

    private void markTextModelDirty() {
        textModelDirty = true;
    }

    /**
     * Used by the debounced job on the scheduler thread, where a dialog must not open, so failures
     * are only logged.
     */
    private boolean validateAndUpdateModelSilently() {
        return validateAndUpdateModel(true);
    }

    private boolean validateAndUpdateModel() {
        return validateAndUpdateModel(false);
    }

    /**
     * Validate the html and update the model if validation is ok.
     *
     * @param isSilent
     *            {@code true} to log validation errors as warnings,
     *            {@code false} to show an error dialog to the user about the
     *            validation failure.
     * @return {@code true} if validation is ok.
     */
    private boolean validateAndUpdateModel(boolean isSilent) {
        VaadinEditor htmlEditor = editor.get();
        if (htmlEditor == null) {
            // With the owner gone this reports failure, which makes doSave cancel.
            return false;
        }
        HtmlSourceValidationResult validationResult = VaadinModelUtil.validateHtmlSource(
                htmlEditor.getServiceFactoryId(), getTextFromEditor());
        if (!validationResult.isValid()) {
            String errorString = MessageFormat.format(
                    Messages.Editor_wrong_content_when_saving,
                    htmlEditor.getTitle(), validationResult.getValidationMessage());

            if (isSilent) {
                getLogger().warning(errorString);
            } else {
                VisualDesignerPluginUtil.displayError(errorString,
                        validationResult.getExceptionThrown(),
                        getSite().getShell());
            }

            return false;
        }

        // Push the validated text into the model.
        updateModelFromText();
        // Returns before the model is actually refreshed, because updateModelFromText queues that
        // work on the UI thread.
        return true;
    }

    private String getTextFromEditor() {
        return getTextViewer().getDocument().get();
    }

    /**
     * Makes the document use UTF-8. If the project preference says always, or no workbench exists,
     * it switches without asking. Otherwise a Yes/No/Cancel question with a "remember" toggle is
     * shown; only Yes switches the encoding and stores the toggle. No or Cancel leave the encoding
     * and preference unchanged.
     */
    private void ensureEncoding() {
        IEncodingSupport adapter = getAdapter(IEncodingSupport.class);
        if (adapter == null) {
            getLogger().severe("Editor doesn't contain encoding support");
            return;
        }
        String charSet = StandardCharsets.UTF_8.name();

        if (!charSet.equals(adapter.getEncoding())) {
            VisualDesignerPreferences preferences = VisualDesignerPreferences
                    .get();
            if (preferences == null) {
                getLogger().severe("No preferences was found");
                return;
            }
            VaadinEditor editor = this.editor.get();
            if (editor == null) {
                getLogger().severe("No editor was found");
                return;
            }
            boolean alwaysUse = preferences
                    .alwaysUseUtf8Encoding(editor.getProject());

            if (alwaysUse) {
                adapter.setEncoding(charSet);
                return;
            }
            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench == null) {
                adapter.setEncoding(charSet);
                return;
            }
            // The toggle starts checked and the dialog is given no preference store, so the choice
            // is stored by hand below.
            MessageDialogWithToggle dialog = MessageDialogWithToggle
                    .openYesNoCancelQuestion(
                            workbench.getActiveWorkbenchWindow().getShell(),
                            Messages.Editor_change_encoding_title,
                            Messages.Editor_change_encoding_message,
                            Messages.Editor_change_encoding_remember_option,
                            true, null, null);
            if (dialog.getReturnCode() == IDialogConstants.YES_ID) {
                adapter.setEncoding(charSet);
                preferences.setAlwaysUseUtf8Encoding(editor.getProject(),
                        dialog.getToggleState());
            }
        }
    }

    private PropertiesProvider getProperties() {
        VaadinEditor vaadinEditor = editor.get();
        if (vaadinEditor == null) {
            throw new IllegalStateException(
                    "Cannot fetch service without an active editor");
        }
        ViewPortService service = ServiceFactory.getService(vaadinEditor.getServiceFactoryId(),
                ViewPortService.class);
        // Returns null when the viewport service is not found; dispose checks for this but init
        // does not.
        return service != null ? service.getProperties() : null;
    }

    private ModelService<DesignModel> getModelService() {
        VaadinEditor vaadinEditor = editor.get();
        if (vaadinEditor == null) {
            throw new IllegalStateException(
                    "Cannot fetch service without an active editor");
        }
        // Looked up through the owning editor's factory id, so each open design has its own model
        // service.
        return ServiceFactory.getService(vaadinEditor.getServiceFactoryId(),
                ModelService.class);
    }
}
