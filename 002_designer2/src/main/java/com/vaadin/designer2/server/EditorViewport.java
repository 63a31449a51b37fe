/*
 * Server side of the scrollable area holding the paper. While attached it listens to the viewport
 * service, forwarding centering and drag cancelling to the client, and to the editor properties,
 * keeping rulersVisible in its state current. A click RPC from the client, sent for clicks outside
 * the paper, clears the selection in the selection service. Every service is found by the UI's
 * context path, so the component must be attached to an AbstractDesignerUI whenever those lookups
 * run.
 */
package com.vaadin.designer2.server;

import com.vaadin.designer2.client.ui.components.root.EditorViewportClientRpc;
import com.vaadin.designer2.client.ui.components.root.EditorViewportServerRpc;
import com.vaadin.designer2.client.ui.components.root.EditorViewportState;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.services.SelectionService;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.viewport.EditorProperty;
import com.vaadin.designer2.services.viewport.EditorPropertyEvent;
import com.vaadin.designer2.services.viewport.EditorPropertyListener;
import com.vaadin.designer2.services.viewport.EditorViewportListener;
import com.vaadin.server.VaadinService;
import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;

/**
 * The scrollable area around the paper, with the rulers. It centers the paper and cancels a
 * running drag when the editor asks, shows the rulers as the editor properties say, and clears the
 * selection when the area outside the paper is clicked.
 */
public class EditorViewport extends CustomComponent
        implements EditorViewportListener, EditorPropertyListener {

    public EditorViewport() {
        setSizeFull();
        registerRpc(new EditorViewportServerRpc() {
            @Override
            public void click() {
                // PAPER_ID is passed as the source, the same one the paper uses for its own
                // selections.
                ServiceFactory.getService(getContextPath(), SelectionService.class)
                        .setSelection(null, Paper.PAPER_ID);
            }
        });
    }

    /**
     * Sets the paper shown in the viewport.
     */
    public void setComponent(Component paper) {
        setCompositionRoot(paper);
    }

    @Override
    public void attach() {
        super.attach();
        ViewPortService viewPortService = getViewPortService();
        viewPortService.addEditorViewportListener(this);
        viewPortService.getProperties().addEditorPropertyListener(this);
        // The initial ruler state is read here; later changes arrive through
        // onEditorPropertyChange.
        getState().rulersVisible = viewPortService.getProperties().isRulersVisible();
        // In the IDE's browser Backspace must not navigate back from the editor.
        if (VaadinService.getCurrentRequest() != null
                && InternalDesingerApplicationMarker.isCurrentRequestIDEMarked()) {
            getRpcProxy(EditorViewportClientRpc.class).preventBackspaceNavigation();
        }
    }

    @Override
    public void detach() {
        // The service may already be gone when the editor closes; the listeners are then left as
        // they are.
        if (ServiceFactory.isServiceAvailable(getContextPath(),
                ViewPortService.class)) {
            ViewPortService viewPortService = getViewPortService();
            viewPortService.removeEditorViewportListener(this);
            if (viewPortService.hasProperties()) {
                viewPortService.getProperties().removeEditorPropertyListener(this);
            }
        }
        super.detach();
    }

    @Override
    public void centerPaper() {
        // Called by the viewport service, possibly outside any request; the client call is made
        // inside UI access and dropped when the viewport is detached.
        VaadinSessionUtils.accessIfAttached(getUI(), new Runnable() {
            @Override
            public void run() {
                getRpcProxy(EditorViewportClientRpc.class).centerPaper();
            }
        });
    }

    @Override
    public void cancelCurrentDrag() {
        VaadinSessionUtils.accessIfAttached(getUI(), new Runnable() {
            @Override
            public void run() {
                getRpcProxy(EditorViewportClientRpc.class).cancelCurrentDrag();
            }
        });
    }

    @Override
    public void onEditorPropertyChange(final EditorPropertyEvent event) {
        if (EditorProperty.RULERS_VISIBLE.equals(event.getProperty())) {
            VaadinSessionUtils.accessIfAttached(getUI(), new Runnable() {
                @Override
                public void run() {
                    // Any value other than Boolean.TRUE, null included, hides the rulers.
                    getState().rulersVisible = Boolean.TRUE.equals(event.getNewValue());
                }
            });
        }
    }

    @Override
    protected EditorViewportState getState() {
        return (EditorViewportState) super.getState();
    }

    private ViewPortService getViewPortService() {
        return ServiceFactory.getService(getContextPath(), ViewPortService.class);
    }

    /**
     * Valid only while attached, since getUI is cast directly.
     */
    private String getContextPath() {
        return ((AbstractDesignerUI) getUI()).getContextPath();
    }
}
