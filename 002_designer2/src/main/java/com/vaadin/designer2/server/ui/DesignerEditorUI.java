/*
 * The design editor UI, which switches between two navigator views, "edit" and "preview". Each
 * view change sets the editable flag and rebuilds the model source. setRoot only records the root
 * component. The current view's setContent then places that root on its Paper, or places a
 * placeholder when there is no root. The edit view adds editing extensions, and its placeholder
 * accepts a dropped component snippet, which becomes the design root through SetExpandedRoot.
 */
package com.vaadin.designer2.server.ui;

import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.extension.SetExpandedRoot;
import com.vaadin.designer2.model.vaadin.ModelMessages;
import com.vaadin.designer2.model.vaadin.VaadinComponentSource;
import com.vaadin.designer2.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer2.server.AbsoluteLayoutAnchorExtension;
import com.vaadin.designer2.server.EditablePaper;
import com.vaadin.designer2.server.EditorViewport;
import com.vaadin.designer2.server.InfoBarExtension;
import com.vaadin.designer2.server.Paper;
import com.vaadin.designer2.server.dd.DropUtil;
import com.vaadin.designer2.server.extensions.ClientLoggingExtension;
import com.vaadin.designer2.server.extensions.ResizingExtension;
import com.vaadin.designer2.server.extensions.SnappingExtension;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ServiceFactoryProviderNotFound;
import com.vaadin.designer2.services.model.ModelService;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.acceptcriteria.AcceptAll;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.navigator.Navigator;
import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.VaadinRequest;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.Label;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class DesignerEditorUI extends AbstractDesignerUI {

    private static final Logger LOGGER = Logger
            .getLogger(DesignerEditorUI.class.getName());

    /**
     * Navigator state names for the two views.
     */
    private static final String EDITABLE_VIEW_ID = "edit";

    private static final String PREVIEW_VIEW_ID = "preview";

    /**
     * The latest root from the model source, or null while the design has none. Views read it in
     * setContent.
     */
    private Component root;

    /**
     * The UI is both the navigator's owner and its display, so each view replaces the UI content.
     */
    private final Navigator navigator = new Navigator(this, this);

    /**
     * Read by createSource. It is updated before each view change so that the new source is built
     * in the matching mode.
     */
    private boolean editable = true;

    @Override
    protected VaadinDesignModelSource createSource() {
        // The global model is serialised to HTML and parsed back into a new source for this UI. If
        // reading fails, null is logged and returned.
        try (
                InputStream designInputStream = IOUtils.toInputStream(
                        getDesign(), StandardCharsets.UTF_8);) {

            return new EditorUIModelSource(getContextPath(), designInputStream,
                    editable);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Error reading design", e);
            return null;
        }
    }

    @Override
    protected void init(VaadinRequest request) {
        try {

            // The views and the listener are registered before super.init, so they exist when the
            // first source is built.
            navigator.addView(EDITABLE_VIEW_ID, new EditView());
            navigator.addView(PREVIEW_VIEW_ID, new PreviewView());
            navigator.addViewChangeListener(new ViewChangeListener() {
                @Override
                public boolean beforeViewChange(ViewChangeEvent event) {
                    // Change the editable state based on current view, only
                    // edit view should be editable.
                    editable = (event.getNewView() instanceof EditView);
                    // The source is rebuilt with the new editable flag before the view is shown.
                    // Returning true always allows the change.
                    setContentFromDesign();
                    return true;
                }

                @Override
                public void afterViewChange(ViewChangeEvent event) {
                }
            });
            // This call runs setContentFromDesign, which only stores the root through the
            // overridden setRoot.
            super.init(request);
            new ClientLoggingExtension().log(this);

        } catch (ServiceFactoryProviderNotFound e) {
            // The service lookups can fail while the provider is shutting down. In that case init
            // logs a warning and stops instead of failing.
            LOGGER.log(Level.WARNING,
                    "Service provider lost during UI init, probably closing",
                    e);
        }
    }

    /**
     * Content is never set directly here, because the navigator owns the UI content.
     */
    @Override
    public void setRoot(Component root) {
        // Delay actual setting of content to when view is known and can be
        // placed within the view.
        this.root = root;
    }

    /**
     * Model source that passes the root component to the editor ui.
     */
    private final class EditorUIModelSource extends VaadinDesignModelSource {
        private EditorUIModelSource(String serviceFactoryProviderId,
                InputStream design, boolean editable) {
            super(serviceFactoryProviderId, design, editable);
        }

        @Override
        protected void setRoot(VaadinComponentSource root) {
            super.setRoot(root);
            updateRootFromSource();
            final BaseView currentView = (BaseView) navigator
                    .getCurrentView();
            // Before the first navigation there is no view, so the root is only stored until
            // enter() places it.
            if (currentView != null) {
                /*
                 * Use access() only if this UI has been attached.
                 */
                if (DesignerEditorUI.this.isAttached()) {
                    // Outside a request, the view is updated under the session lock.
                    DesignerEditorUI.this.access(new Runnable() {
                        @Override
                        public void run() {
                            currentView.setContent();
                        }
                    });
                } else {
                    currentView.setContent();
                }
            }
        }
    }

    /**
     * Generic view handling paper and root component setup.
     */
    private abstract class BaseView extends CssLayout implements View {

        protected final Paper paper;

        /**
         * The paper is wrapped in an EditorViewport, which fills the view.
         */
        public BaseView(Paper paper) {
            this.paper = paper;
            addStyleName("editor-view");
            setSizeFull();

            EditorViewport editorViewport = new EditorViewport();
            editorViewport.setComponent(paper);
            addComponent(editorViewport);
        }

        @Override
        public void enter(ViewChangeListener.ViewChangeEvent event) {
            // Entering a view places whatever root is current at that moment.
            setContent();
        }

        /**
         * Sets the content to current root. If root is null, {@link #paper}
         * content is set to placeholder empty content.
         */
        public void setContent() {
            if (root == null) {
                // no root component yet -> show placeholder
                paper.setRoot(createEmptyContent());
            } else {
                paper.setRoot(root);
            }
        }

        /**
         * @return The empty placeholder content shown when there is no root
         *         component.
         */
        protected abstract Component createEmptyContent();
    }

    private class PreviewView extends BaseView {

        public PreviewView() {
            // Preview uses a plain Paper with no editing extensions.
            super(new Paper());
            addStyleName("designer-preview");
        }

        @Override
        protected Component createEmptyContent() {
            // The placeholder is HTML content, so the message is wrapped in a span.
            Label noPreviewLabel = new Label("<span>"
                    + ModelMessages.Editor_empty_design_placeholder_preview
                    + "</span>", ContentMode.HTML);
            noPreviewLabel.setSizeFull();
            noPreviewLabel.setStyleName("root-component-placeholder");

            return noPreviewLabel;
        }
    }

    /**
     * Actual editor view where the paper is made editable and root component is
     * placed.
     */
    private class EditView extends BaseView {

        /**
         * Editing features attached to this view's paper in the constructor.
         */
        private final InfoBarExtension infoBarExtension = new InfoBarExtension();
        private final SnappingExtension snappingExtension = new SnappingExtension();
        private final ResizingExtension resizingExtension = new ResizingExtension();
        private final AbsoluteLayoutAnchorExtension absoluteLayoutExtension = new AbsoluteLayoutAnchorExtension();

        public EditView() {
            // Use an editable version of Paper (i.e. EditablePaper)
            super(new EditablePaper());

            // Enable various editor features
            infoBarExtension.extend(paper);
            snappingExtension.extend(paper);
            resizingExtension.extend(paper);
            absoluteLayoutExtension.extend(paper);
        }

        @Override
        protected Component createEmptyContent() {
            // no root component yet -> show placeholder
            Label lbl = new Label(
                    "<span><span class=\"firstline\">"
                            + ModelMessages.Editor_empty_design_placeholder_1st_line
                            + "</span><br><span class=\"secondline\">"
                            + ModelMessages.Editor_empty_design_placeholder_2nd_line
                            + "</span></span>",
                    ContentMode.HTML);
            lbl.setSizeFull();
            lbl.setStyleName("root-component-placeholder");

            // The placeholder is wrapped so it can accept drops when the design is empty.
            Component rootLayout = new DragAndDropWrapper(lbl);
            rootLayout.setSizeFull();

            ((DragAndDropWrapper) rootLayout).setDropHandler(new DropHandler() {

                @Override
                public void drop(DragAndDropEvent event) {
                    // Drops without a component snippet are ignored.
                    String snippet = DropUtil.getComponentSnippet(event);
                    if (snippet != null) {
                        @SuppressWarnings("unchecked")
                        ModelService<DesignModel> modelService = (ModelService<DesignModel>) ServiceFactory
                                .getService(DropUtil.getContextPath(event),
                                        ModelService.class);
                        try {
                            // The snippet is parsed into a temporary, non-editable source only to
                            // learn its root class name. SetExpandedRoot then applies the snippet
                            // to the global model, which updates the UI through the model source.
                            VaadinDesignModelSource source = new VaadinDesignModelSource(
                                    DropUtil.getContextPath(event),
                                    IOUtils.toInputStream(snippet,
                                            StandardCharsets.UTF_8),
                                    false);
                            SetExpandedRoot.invoke(modelService.getModel(),
                                    source.getRoot().getClassName(), snippet);
                        } catch (DesignInvalidChangeException e) {
                            // A rejected model change is logged, and the design stays empty.
                            Logger.getLogger(EditView.class.getCanonicalName())
                                    .log(Level.SEVERE,
                                            "Failed to create root component",
                                            e);
                        }
                    }
                }

                @Override
                public AcceptCriterion getAcceptCriterion() {
                    // Every drag is accepted on the client. Filtering happens in drop() by
                    // checking the snippet.
                    return AcceptAll.get();
                }
            });

            return rootLayout;
        }
    }
}
