/*
 * A base UI that builds its content from the shared design model found for its context path. init
 * and refresh call setContentFromDesign. That method asks the subclass's createSource for a local
 * model source, links it to the global model through a VaadinEditorModelObserver and shows the
 * source's root component. The observer also translates component ids between the local source and
 * the global model. Theme changes reach the UI through a listener that is registered in init and
 * removed in detach.
 */
package com.vaadin.designer2.server.ui;

import com.vaadin.designer2.client.ui.EditorUIRpc;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer2.model.vaadin.VaadinEditorModelObserver;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ThemeService;
import com.vaadin.designer2.services.model.ModelService;
import com.vaadin.designer2.services.theme.ThemeChangeListener;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinService;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;

import java.util.Objects;

public abstract class AbstractDesignerUI extends UI
        implements ThemeChangeListener {

    /**
     * Replaced on every setContentFromDesign, and cleared on detach.
     */
    private VaadinDesignModelSource localSource;
    /**
     * Keeps the id mapping between localSource and the global model. It is detached from the model
     * before it is replaced or dropped.
     */
    private VaadinEditorModelObserver remoteModelObserver;
    /**
     * Cached on first use of getContextPath. It selects which services this UI talks to.
     */
    private String contextPath;

    @Override
    protected void init(VaadinRequest request) {
        // The content is built before the theme listener is registered. A null theme from the
        // service is skipped because setTheme rejects null.
        setContentFromDesign();

        // Listen for theme changes in this designer instance
        getThemeService().addThemeChangeListener(this);

        // on init update the theme if it was set
        String theme = getThemeService().getTheme();
        if (theme != null) {
            setTheme(theme);
        }
    }

    @Override
    protected void refresh(VaadinRequest request) {
        // A page reload rebuilds the source and observer from the current global model.
        setContentFromDesign();
    }

    @Override
    public void detach() {
        // The listener is removed only if the theme service still exists for this context path,
        // because the provider may already be gone while shutting down.
        if (ServiceFactory.isServiceAvailable(contextPath,
                ThemeService.class)) {
            getThemeService().removeThemeChangeListener(this);
        }

        localSource = null;
        if (remoteModelObserver != null) {
            remoteModelObserver.detachFromModel();
            remoteModelObserver = null;
        }
        super.detach();
    }

    /**
     * When the UI is attached, sets the root component as content inside
     * access(). Otherwise simply uses UI.setContent().
     *
     * @param root
     *            the root component to show
     */
    protected void setRoot(Component root) {
        // When attached, the content is set inside access() so that it runs under the session
        // lock. This allows calls from model or service threads.
        if (isAttached()) {
            access(new Runnable() {
                @Override
                public void run() {
                    setContent(root);
                }
            });
        } else {
            setContent(root);
        }
    }

    @Override
    public void themeChanged(String themeName) {
        // Theme notifications can arrive from outside a request, so the change runs inside
        // access().
        access(new Runnable() {
            @Override
            public void run() {
                if (Objects.equals(getTheme(), themeName)) {
                    // The same theme is already set; ask the client to
                    // refresh it.
                    getRpcProxy(EditorUIRpc.class).refreshTheme();
                } else {
                    // Set the theme for the editor view
                    setTheme(themeName);
                }
            }
        });
    }

    @Override
    public void setTheme(String theme) {
        Objects.requireNonNull(theme);
        super.setTheme(theme);
    }

    /**
     * Maps a component shown in this UI to its id in the global model. It looks up the local id
     * and then applies the observer's inverse mapping. It returns null while the source has no
     * root.
     */
    public DesignModel.DesignComponentId getComponentId(Component component) {
        if (component.getUI() != this) {
            throw new IllegalArgumentException(
                    "Component must belong to this UI");
        }
        if (localSource.getRoot() == null) {
            return null;
        }

        UI sourceUI = localSource.getRootComponent().getUI();
        if (sourceUI != this) {
            throw new IllegalStateException(
                    "Localsource root does not belong to its containing UI");
        }

        DesignModel.DesignComponentId localId = localSource
                .getRoot().getId(component);
        return remoteModelObserver.getInverseMappedId(localId);

    }

    /**
     * The reverse of getComponentId: it maps a global id to the local id and then resolves the
     * component in the local source. It returns null while there is no root.
     */
    public Component getComponent(DesignModel.DesignComponentId componentId) {
        if (!isAttached()) {
            throw new IllegalStateException(
                    "Trying to get a component from a detached UI");
        }
        if (localSource.getRoot() == null) {
            return null;
        }
        DesignModel.DesignComponentId localId = remoteModelObserver
                .getMappedId(componentId);
        return localSource.getRoot()
                .getComponent(localId);
    }

    protected abstract VaadinDesignModelSource createSource();

    protected String getDesign() {
        return ModelUtil.toHTML(getGlobalModel());
    }

    protected void updateRootFromSource() {
        // With no source, the content is set to null.
        if (localSource == null) {
            setRoot(null);
        } else {
            setRoot(localSource.getRootComponent());
        }
    }

    protected void setContentFromDesign() {
        localSource = createSource();
        // The previous observer is detached first so that it no longer follows the global model
        // once a new one takes over.
        if (remoteModelObserver != null) {
            remoteModelObserver.detachFromModel();
        }
        remoteModelObserver = new VaadinEditorModelObserver(localSource,
                getGlobalModel());
        setRoot(localSource.getRootComponent());
    }

    private DesignModel getGlobalModel() {
        // The global model comes from the ModelService registered for this UI's context path.
        return (DesignModel) ServiceFactory.getService(getContextPath(),
                ModelService.class).getModel();
    }

    private ThemeService getThemeService() {
        return ServiceFactory.getService(getContextPath(), ThemeService.class);
    }

    public String getContextPath() {
        // Read from the request current at first call, with its leading slash stripped. The first
        // call must therefore happen during a request.
        if (contextPath == null) {
            contextPath = VaadinService.getCurrentRequest().getPathInfo()
                    .substring(1);
        }
        return contextPath;
    }
}
