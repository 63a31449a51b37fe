/*
 * Client-side half of the InfoBarExtension: it binds the VInfoBar instance from
 * VInfoBar.getInstance() to a paper connector and keeps it in step with server state and editor
 * events. extend attaches VInfoBar to the parent viewport and gives it the connection and the
 * server RPC proxy. It then subscribes to selection, resize, paper resize, scroll and
 * selected-component events, which reposition or resize the bar. The @OnStateChange methods push
 * single state fields to VInfoBar, and onStateChanged queues a deferred reposition once extend has
 * run. onUnregister removes the handlers that extend added.
 */
package com.vaadin.designer2.client.ui;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.Command;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.annotations.OnStateChange;
import com.vaadin.client.communication.RpcProxy;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.designer2.client.events.PaperResizeEvent;
import com.vaadin.designer2.client.events.PaperResizeEventHandler;
import com.vaadin.designer2.client.events.ResizeEvent;
import com.vaadin.designer2.client.events.ResizeEventHandler;
import com.vaadin.designer2.client.events.ScrollMoveEvent;
import com.vaadin.designer2.client.events.ScrollMoveHandler;
import com.vaadin.designer2.client.events.SelectionChangedEvent;
import com.vaadin.designer2.client.events.SelectionChangedListener;
import com.vaadin.designer2.client.ui.components.root.EditorViewportConnector;
import com.vaadin.designer2.client.ui.components.root.PaperConnector;
import com.vaadin.designer2.client.ui.components.root.SelectedComponentStateChangeEvent;
import com.vaadin.designer2.client.ui.components.root.SelectedComponentStateChangeHandler;
import com.vaadin.designer2.client.ui.components.root.VEditorViewport;
import com.vaadin.designer2.client.ui.components.root.VPaper;
import com.vaadin.designer2.server.InfoBarExtension;
import com.vaadin.shared.ui.AlignmentInfo;
import com.vaadin.shared.ui.Connect;

import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("unused")
@Connect(InfoBarExtension.class)
public class InfoBarExtensionConnector extends AbstractExtensionConnector {

    private static final Logger LOG = Logger.getLogger(InfoBarExtensionConnector.class.getName());

    private EventBus eventBus;
    /**
     * Set in extend after the viewport is given to VInfoBar, so state changes handled before
     * extend queue no reposition.
     */
    private boolean initDone = false;

    private HandlerRegistration paperResizeHandlerRegistration;
    private HandlerRegistration resizeHandlerRegistration;
    /**
     * Created in the constructor and handed to VInfoBar in extend for its server calls.
     */
    private final InfoBarExtensionServerRpc rpc;
    private HandlerRegistration scrollMoveHandlerRegistration;
    private HandlerRegistration selectedComponentStateHandlerRegistration;
    private HandlerRegistration selectionHandlerRegistration;

    public InfoBarExtensionConnector() {
        rpc = RpcProxy.create(InfoBarExtensionServerRpc.class, this);

        // Lets the server ask the bar to recompute its position without any state change.
        registerRpc(InfoBarExtensionClientRpc.class, new InfoBarExtensionClientRpc() {
            @Override
            public void updatePosition() {
                VInfoBar.getInstance().updatePosition();
            }
        });
    }

    @Override
    public InfoBarExtensionState getState() {
        return (InfoBarExtensionState) super.getState();
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        LOG.log(Level.FINE, "=== onStateChanged ===");
        // Base handling runs first, so the deferred reposition is queued after it.
        super.onStateChanged(stateChangeEvent);

        LOG.log(Level.FINE, "------ refresh ------");
        refresh();

        LOG.log(Level.FINE, "= onStateChanged end =");
    }

    @Override
    public void onUnregister() {
        // Expects extend to have run, since each registration is dereferenced without a null
        // check; nulling the fields drops the references to the removed handlers.
        selectionHandlerRegistration.removeHandler();
        selectionHandlerRegistration = null;

        resizeHandlerRegistration.removeHandler();
        resizeHandlerRegistration = null;

        paperResizeHandlerRegistration.removeHandler();
        paperResizeHandlerRegistration = null;

        scrollMoveHandlerRegistration.removeHandler();
        scrollMoveHandlerRegistration = null;

        selectedComponentStateHandlerRegistration.removeHandler();
        selectedComponentStateHandlerRegistration = null;

        super.onUnregister();
    }

    @Override
    protected void extend(ServerConnector target) {
        // The target must be a PaperConnector whose parent is an EditorViewportConnector; any
        // other target fails these casts with ClassCastException.
        final PaperConnector connector = (PaperConnector) target;
        final VPaper paper = connector.getWidget();
        eventBus = connector.getEventBus();

        final VInfoBar vInfoBar = VInfoBar.getInstance();

        EditorViewportConnector parent = (EditorViewportConnector) connector.getParent();
        final VEditorViewport viewport = parent.getWidget();
        vInfoBar.setContentElement(viewport);
        // Marked done right after the viewport is attached, so refresh only schedules
        // repositioning once VInfoBar has an element to position within.
        initDone = true;

        vInfoBar.init(getConnection());
        vInfoBar.setServerRpc(rpc);
        // Starts hidden; updateVisible sets visibility from the state's visible field.
        vInfoBar.setInfoBarVisible(false);

        selectionHandlerRegistration = eventBus.addHandler(SelectionChangedEvent.TYPE, new SelectionChangedListener() {
            @Override
            public void onSelectionChanged(final SelectionChangedEvent event) {
                // Also called for a null selection; size and expansion controls are refreshed from
                // state only when something is selected.
                vInfoBar.showRelativeTo(event.getSelection());
                if (event.getSelection() != null) {
                    vInfoBar.showWidgetSize(getState().originalWidth, getState().originalHeight);
                    updateHorizontalExpansion();
                    updateVerticalExpansion();
                }


            }
        });

        resizeHandlerRegistration = eventBus.addHandler(ResizeEvent.TYPE, new ResizeEventHandler() {
            @Override
            public void onResize(ResizeEvent event) {
                // A live resize shows the event's width and height rather than the state's
                // original size, then moves the bar to follow the new bounds.
                vInfoBar.showWidgetSize(event.getWidth(), event.getHeight());
                vInfoBar.updatePosition();
            }
        });

        paperResizeHandlerRegistration = eventBus.addHandler(PaperResizeEvent.TYPE, new PaperResizeEventHandler() {
            @Override
            public void onResize(final PaperResizeEvent event) {
                vInfoBar.updatePosition();
            }
        });

        scrollMoveHandlerRegistration = eventBus.addHandler(ScrollMoveEvent.TYPE, new ScrollMoveHandler() {
            @Override
            public void onScrollMove(final ScrollMoveEvent event) {
                vInfoBar.updatePosition();
            }
        });

        // This handler comes from the paper widget rather than the event bus; any state change of
        // the selected component repositions the bar.
        selectedComponentStateHandlerRegistration = paper.addSelectedComponentStateChangeHandler(new SelectedComponentStateChangeHandler() {
            @Override
            public void onSelectionChanged(SelectedComponentStateChangeEvent event) {
                vInfoBar.updatePosition();
            }
        });
    }

    /**
     * Defers the reposition until the current event handling finishes, so the bar is measured
     * after the rest of the state change has been applied; does nothing before extend.
     */
    private void refresh() {
        if (initDone) {
            Scheduler.get().scheduleDeferred(new Command() {
                @Override
                public void execute() {
                    VInfoBar.getInstance().updatePosition();
                }
            });
        }
    }

    @OnStateChange("alignment")
    private void updateAlignment() {
        // 0 means no alignment and clears it; any other value is passed to AlignmentInfo as its
        // bitmask.
        if (getState().alignment == 0) {
            VInfoBar.getInstance().setAlignment(null);
        } else {
            VInfoBar.getInstance().setAlignment(new AlignmentInfo(getState().alignment));
        }
    }

    @OnStateChange({"expandHorizontally", "expandHorizontallyEnabled"})
    private void updateHorizontalExpansion() {
        // Both the enabled flag and the current value are sent, so a change to either field
        // refreshes the control; the selection handler also calls this directly.
        VInfoBar.getInstance().setHorizontalExpand(getState().expandHorizontallyEnabled, getState().expandHorizontally);
    }

    @OnStateChange({"originalWidth", "originalHeight"})
    private void updateOriginalSize() {
        // Shows the size kept in state; a later ResizeEvent replaces it with live dimensions.
        VInfoBar.getInstance().showWidgetSize(getState().originalWidth, getState().originalHeight);
    }

    @OnStateChange({"expandVertically", "expandVerticallyEnabled"})
    private void updateVerticalExpansion() {
        VInfoBar.getInstance().setVerticalExpand(getState().expandVerticallyEnabled, getState().expandVertically);
    }

    @OnStateChange("visible")
    private void updateVisible() {
        VInfoBar.getInstance().setInfoBarVisible(getState().visible);
    }
}
