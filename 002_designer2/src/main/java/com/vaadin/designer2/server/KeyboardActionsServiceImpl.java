package com.vaadin.designer2.server;

import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.extension.Add;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.model.extension.Remove;
import com.vaadin.designer2.model.vaadin.HtmlDocumentFormatter;
import com.vaadin.designer2.model.vaadin.VaadinComponentSource;
import com.vaadin.designer2.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer2.services.AbstractService;
import com.vaadin.designer2.services.ClipboardService;
import com.vaadin.designer2.services.KeyboardActionsService;
import com.vaadin.designer2.services.SelectionService;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.clipboard.ClipBoardReadyListener;
import com.vaadin.designer2.services.model.InvalidHierarchyChangeException;
import com.vaadin.designer2.services.model.ModelService;
import com.vaadin.designer2.services.model.TargetPosition;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.mutable.MutableObject;

/**
 * Service that handles keyboard based actions (delete, copy, paste etc)
 */
public class KeyboardActionsServiceImpl extends AbstractService implements KeyboardActionsService {

    private static final Logger LOGGER = Logger.getLogger(KeyboardActionsServiceImpl.class.getName());

    @Override
    public boolean canDelete() {
        return hasSelectionAndComponentExists();
    }

    @Override
    public void delete() {
        DesignModel.DesignComponentId componentId = getSelectedComponentId();
        if (componentId == null) {
            LOGGER.info("No selection, can not delete");
            return;
        }
        try {
            Remove.invoke(getDesignModel(), componentId);
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE, "Failed to remove component.", e);
        }
    }

    @Override
    public boolean canCut() {
        return hasSelectionAndComponentExists();
    }

    @Override
    public void cut() {
        DesignModel.DesignComponentId componentId = getSelectedComponentId();
        if (componentId == null) {
            LOGGER.info("No selection, can not cut");
            return;
        }

        // The snippet is copied before the component is removed, so it is taken while the
        // component is still in the model; if removal then fails, the clipboard keeps the copy
        // anyway.
        copyToClipboard(componentId);
        try {
            Remove.invoke(getDesignModel(), componentId);
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE, "Impossible to delete component while performing cut operation", e);
        }
    }

    @Override
    public boolean canCopy() {
        return hasSelectionAndComponentExists();
    }

    @Override
    public void copy() {
        DesignModel.DesignComponentId componentId = getSelectedComponentId();
        if (componentId == null) {
            LOGGER.info("No selection, can not copy");
            return;
        }

        copyToClipboard(componentId);
    }

    /**
     * Creates a HTML layout snippet from the specified component and stores it on the clipboard.
     *
     * @param componentId the component (and component tree) to store
     */
    private void copyToClipboard(DesignModel.DesignComponentId componentId) {
        String htmlSnippet = ModelUtil.getHTMLSnippet(componentId);
        // Stored as UTF-8, which paste() uses when decoding the bytes again.
        getClipboard().setClipboardContent(htmlSnippet.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean canPaste() {
        // Paste is allowed with no selection, which targets the document root, or with a selection
        // that still exists in the model; a stale selection blocks it.
        return getClipboardContents() != null && (!hasSelection() || selectedComponentExists());
    }

    @Override
    public void paste() {
        byte[] bytesOnClipboard = getClipboardContents();

        if (bytesOnClipboard == null) {
            LOGGER.info("No clipboard contents, can not paste");
            return;
        }

        String html = new String(bytesOnClipboard, StandardCharsets.UTF_8);
        // The clipboard may hold several top-level snippets, and each one is pasted on its own.
        List<String> snippetRoots = HtmlDocumentFormatter.getSnippetRoots(html);

        for (String rootHtml : snippetRoots) {
            // doPaste re-reads the selection for every root instead of fixing one target for the
            // whole loop.
            doPaste(rootHtml);
        }
    }

    /**
     * Retrieves the bytes on the clipboard.
     *
     * @return the bytes on the clipboard (or <code>null</code> if not available)
     */
    private byte[] getClipboardContents() {
        // get the bytes on the clipboard
        final MutableObject<byte[]> contents = new MutableObject<byte[]>();

        // The value is read right after this call returns, so only content the listener receives
        // before then is seen; otherwise null is returned, as if the clipboard were empty.
        getClipboard().getClipboardContent(new ClipBoardReadyListener() {
            @Override
            public void contentReady(byte[] bytesOnClipboard) {
                contents.setValue(bytesOnClipboard);
            }
        });

        return contents.getValue();
    }

    /**
     * Uses the input document to find a valid snippet that can be pasted to the selected component or document root.
     *
     * @param rootHtml the clipboard content
     */
    private void doPaste(String rootHtml) {

        DesignModel.DesignComponentId targetId = getSelectedComponentId();
        if (targetId == null) {
            // is the root available?
            DesignModel.DesignComponentId root = ModelUtil.getRoot(getDesignModel());
            // Pasting with nothing selected only works into an empty design with no root yet;
            // otherwise the paste is logged and ignored.
            if (root == null && HtmlDocumentFormatter.isValidHtmlSnippet(rootHtml)) {
                doPasteToRoot(rootHtml);
            } else {
                LOGGER.log(Level.INFO, "No component selected, unable to do paste");
            }
        } else {
            doPasteToTarget(rootHtml, targetId);
        }
    }

    /**
     * Paste the root html snippet to the target component.
     *
     * @param rootHtml
     * @param targetId
     */
    private void doPasteToTarget(String rootHtml, DesignModel.DesignComponentId targetId) {
        // ensure we have a valid snippet to work with.
        if (HtmlDocumentFormatter.isValidHtmlSnippet(rootHtml)) {
            // The stream is closed by try-with-resources. Parse, model and hierarchy failures are
            // only logged at INFO level, and nothing is pasted.
            try (InputStream design = IOUtils.toInputStream(rootHtml, StandardCharsets.UTF_8)) {
                // create model from snippet.
                VaadinDesignModelSource source = new VaadinDesignModelSource(getFactoryId(), design, false);

                // add model to ui at the selected component
                DesignModel model = getDesignModel();
                // The component id is null because this is new content, so the self-move checks
                // are skipped. TO places it inside the target when the target takes children,
                // otherwise next to the target in its parent.
                TargetWrapper targetWrapper = new TargetWrapper(null, targetId, TargetPosition.TO, model);
                // The class name comes from the parsed snippet root, which is cast to
                // VaadinComponentSource, while the raw HTML is passed along for the actual add.
                Add.invoke(model, source.getRoot().getClassName(), rootHtml,
                        targetWrapper.getParent(), targetWrapper.getIndex());
            } catch (IOException | DesignInvalidChangeException | InvalidHierarchyChangeException e) {
                LOGGER.log(Level.INFO, "Failed to paste", e);
            }
        }
    }

    /**
     * Paste the root html snippet to the <code>Document</code> root.
     *
     * @param rootHtml
     */
    private void doPasteToRoot(String rootHtml) {
        try (InputStream design = IOUtils.toInputStream(rootHtml, StandardCharsets.UTF_8)) {
            // create model from snippet.
            VaadinDesignModelSource source = new VaadinDesignModelSource(getFactoryId(), design, false);

            // add model to ui as the document root
            DesignModel model = getDesignModel();
            // A null parent with index 0 makes the pasted component the document root.
            Add.invoke(model, source.getRoot().getClassName(), rootHtml, null, 0);
        } catch (IOException | DesignInvalidChangeException e) {
            LOGGER.log(Level.INFO, "Failed to paste", e);
        }
    }

    private boolean hasSelectionAndComponentExists() {
        return hasSelection() && selectedComponentExists();
    }

    private boolean hasSelection() {
        // check whether something is selected
        return getSelectedComponentId() != null;
    }

    private boolean selectedComponentExists() {
        return ModelUtil.getComponent(getDesignModel(), getSelectedComponentId()) != null;
    }

    /**
     * Retrieves the currently selected component.
     *
     * @return the current selection (or <code>null</code>)
     */
    private DesignModel.DesignComponentId getSelectedComponentId() {
        SelectionService service = getSelectionService();
        SelectionService.Selection<DesignModel.DesignComponentId> selection = service.getSelection();
        return selection == null ? null : selection.get();
    }

    /**
     * Returns a reference to the {@link ClipboardService}.
     *
     * @return the {@link ClipboardService}
     */
    private ClipboardService getClipboard() {
        // Unlike selection and model, the clipboard is looked up without the factory id, so it is
        // not tied to this editor.
        return ServiceFactory.getSharedService(ClipboardService.class);
    }

    /**
     * Returns a reference to the {@link SelectionService}.
     *
     * @return the {@link SelectionService}
     */
    private SelectionService getSelectionService() {
        return ServiceFactory.getService(getFactoryId(), SelectionService.class);
    }

    /**
     * Returns a reference to the design {@link ModelService} for the current UI.
     *
     * @return the {@link ModelService}
     */
    private DesignModel getDesignModel() {
        ModelService<DesignModel> modelService = ServiceFactory.getService(getFactoryId(), ModelService.class);
        return modelService.getModel();
    }

}
