/*
 * A full-size custom component whose composition root is the designed component tree, tying the
 * client-side paper to its UI's ViewPortService. Client RPC reports width and height separately,
 * and a later resize call commits both to the service together. Scroll positions go into shared
 * state and the properties provider, and are copied back into state on the initial response. While
 * attached it listens for paper width and height property changes and resizes itself. Selection
 * and clipboard calls from the client reach protected hooks that are empty here.
 */
package com.vaadin.designer2.server;

import com.vaadin.designer2.client.ui.components.root.PaperServerRpc;
import com.vaadin.designer2.client.ui.components.root.PaperState;
import com.vaadin.designer2.model.DesignExpandStrategy;
import com.vaadin.designer2.model.HasDesignExpandStrategy;
import com.vaadin.designer2.model.vaadin.DefaultDesignExpandStrategy;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.viewport.EditorProperty;
import com.vaadin.designer2.services.viewport.EditorPropertyEvent;
import com.vaadin.designer2.services.viewport.EditorPropertyListener;
import com.vaadin.designer2.services.viewport.PropertiesProvider;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.Connector;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;

public class Paper extends CustomComponent implements HasDesignExpandStrategy,
        EditorPropertyListener {

    public static final String PAPER_ID = "PaperId";
    public static final String STYLE_NAME = "paper";

    /**
     * Buffers sizes from the client; -1 in lastWidth or lastHeight means no fresh value since the
     * last commit.
     */
    private PaperServerRpc rpc = new PaperServerRpc() {

        private int lastHeight = -1;
        private int lastWidth = -1;

        @Override
        public void activate() {
            getViewPortService().fireEditorActivated();
        }

        @Override
        public void heightChanged(int height) {
            lastHeight = height;
        }

        // Commits only when both sizes are positive, e.g. widthChanged(800), heightChanged(600),
        // resized() calls setPaperSize(800, 600) and resets both to -1. With only a width
        // reported, resize does nothing and keeps that width until a height arrives.
        @Override
        public void resized() {
            if (lastWidth > 0 && lastHeight > 0) {
                getViewPortService().setPaperSize(lastWidth, lastHeight);
                lastHeight = -1;
                lastWidth = -1;
            }
        }

        // getState(false) stores the values without marking the component dirty, so no response is
        // forced back to the client that reported them.
        @Override
        public void saveScrollPosition(int scrollLeft, int scrollTop) {
            PropertiesProvider properties = getViewPortService().getProperties();
            getState(false).scrollLeft = scrollLeft;
            properties.setPaperScrollLeft(scrollLeft);
            getState(false).scrollTop = scrollTop;
            properties.setPaperScrollTop(scrollTop);
        }

        @Override
        public void select(Connector component) {
            Paper.this.select(component);
        }

        @Override
        public void deleteSelectedComponent() {
            Paper.this.deleteSelectedComponent();
        }

        @Override
        public void copySelectedComponent() {
            Paper.this.copySelectedComponent();
        }

        @Override
        public void cutSelectedComponent() {
            Paper.this.cutSelectedComponent();
        }

        @Override
        public void pasteFromClipboard() {
            Paper.this.pasteFromClipboard();
        }

        @Override
        public void widthChanged(int width) {
            lastWidth = width;
        }

    };

    public Paper() {
        setStyleName(STYLE_NAME);
        setSizeFull();
        // Registered in the constructor so client calls are routed from the first connection.
        registerRpc(rpc);
    }

    /**
     * Runs after super.attach because service lookup needs getUI(). It applies the stored size,
     * then subscribes; detach must unsubscribe.
     */
    @Override
    public void attach() {
        super.attach();
        ViewPortService viewPortService = getViewPortService();
        setEditorProperties(viewPortService.getProperties());
        viewPortService.getProperties().addEditorPropertyListener(this);
    }

    /**
     * Unsubscribes only while the service and its properties still exist, as they may be gone
     * during teardown.
     */
    @Override
    public void detach() {
        if (isViewPortServiceAvailable()
                && getViewPortService().hasProperties()) {
            getViewPortService().getProperties()
                    .removeEditorPropertyListener(this);
        }
        super.detach();
    }

    /**
     * Works only when attached to an AbstractDesignerUI; otherwise the cast or the call on a null
     * UI fails.
     */
    protected String getServiceProviderId() {
        AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
        return ui.getContextPath();
    }

    /**
     * Starts at the candidate's parent, so a candidate that is itself a Paper is not returned;
     * null when no ancestor is a Paper.
     */
    public static Paper getInstance(Component candidate) {
        Paper paper = null;
        while (candidate.getParent() != null) {
            if (candidate.getParent() instanceof Paper) {
                paper = (Paper) candidate.getParent();
                break;
            }
            candidate = candidate.getParent();
        }
        return paper;
    }

    /**
     * Only on the initial response, so a fresh client starts at the saved scroll position.
     */
    @Override
    public void beforeClientResponse(boolean initial) {
        super.beforeClientResponse(initial);
        if (initial && isViewPortServiceAvailable()
                && getViewPortService().hasProperties()) {
            PropertiesProvider properties = getViewPortService()
                    .getProperties();
            getState().scrollLeft = properties.getPaperScrollLeft();
            getState().scrollTop = properties.getPaperScrollTop();
        }
    }

    @Override
    public DesignExpandStrategy getDesignExpandStrategy() {
        return new DefaultDesignExpandStrategy();
    }

    public Component getRoot() {
        return getCompositionRoot();
    }

    public void setRoot(Component root) {
        setCompositionRoot(root);
    }

    @Override
    protected PaperState getState() {
        return (PaperState) super.getState();
    }

    @Override
    protected PaperState getState(boolean markAsDirty) {
        return (PaperState) super.getState(markAsDirty);
    }

    /**
     * Handles the event through VaadinSessionUtils.accessIfAttached for this UI instead of
     * resizing on the calling thread.
     */
    @Override
    public void onEditorPropertyChange(final EditorPropertyEvent event) {
        VaadinSessionUtils.accessIfAttached(getUI(), new Runnable() {
            @Override
            public void run() {
                handlePropertyChange(event);
            }
        });
    }

    /**
     * Any Number is accepted and truncated, e.g. 1024.7 sets a width of 1024 px; other properties
     * are ignored.
     */
    protected void handlePropertyChange(EditorPropertyEvent event) {
        if (EditorProperty.PAPER_WIDTH.equals(event.getProperty())) {
            int width = ((Number) event.getNewValue()).intValue();
            setWidth(width, Sizeable.Unit.PIXELS);
        } else if (EditorProperty.PAPER_HEIGHT.equals(event.getProperty())) {
            int height = ((Number) event.getNewValue()).intValue();
            setHeight(height, Sizeable.Unit.PIXELS);
        }
    }

    /**
     * Sizes come from the service; a non-positive value leaves the full size set in the
     * constructor.
     */
    protected void setEditorProperties(PropertiesProvider props) {
        ViewPortService viewPortService = getViewPortService();
        if (viewPortService.getPaperWidth() > 0) {
            setWidth(viewPortService.getPaperWidth(), Sizeable.Unit.PIXELS);
        }

        if (viewPortService.getPaperHeight() > 0) {
            setHeight(viewPortService.getPaperHeight(), Sizeable.Unit.PIXELS);
        }
    }

    /**
     * Empty hooks for subclasses; the RPC calls do nothing unless overridden.
     */
    protected void select(Connector component) {
    }

    protected void deleteSelectedComponent() {
    }

    protected void copySelectedComponent() {
    }

    protected void cutSelectedComponent() {
    }

    protected void pasteFromClipboard() {
    }

    /**
     * Services are keyed by the UI's context path, so each UI gets its own ViewPortService.
     */
    protected ViewPortService getViewPortService() {
        return ServiceFactory.getService(getServiceProviderId(),
                ViewPortService.class);
    }

    protected boolean isViewPortServiceAvailable() {
        return ServiceFactory.isServiceAvailable(getServiceProviderId(),
                ViewPortService.class);
    }

}
