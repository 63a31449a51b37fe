/*
 * Connects the paper widget to the server. On init it gives the widget the event bus, the RPC
 * proxy and the connection, and it listens for layout size changes of the widget's element. Each
 * resize is announced on the widget. For a relatively sized paper the resize is also reported to
 * the server as width, then height, then resized. On state changes it restores the saved scroll
 * position once and shows the server's selection on the paper. The resize listener is removed on
 * unregister.
 */
package com.vaadin.designer2.client.ui.components.root;

import com.google.gwt.core.client.Scheduler;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.SimpleEventBus;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.annotations.OnStateChange;
import com.vaadin.client.communication.RpcProxy;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.customcomponent.CustomComponentConnector;
import com.vaadin.client.ui.layout.ElementResizeListener;
import com.vaadin.designer2.server.Paper;
import com.vaadin.shared.ui.Connect;

/**
 * Client side of {@link Paper}. Owns the event bus on which the canvas
 * extensions exchange selection, resize and scroll events.
 */
@Connect(Paper.class)
public class PaperConnector extends CustomComponentConnector {

    /**
     * One bus per paper connector, handed to the widget in init.
     */
    private final transient EventBus eventBus = new SimpleEventBus();

    private final transient PaperServerRpc rpc = RpcProxy
            .create(PaperServerRpc.class, this);

    private final transient ElementResizeListener resizeListener = event -> {
        getWidget().firePaperResize();
        // A design without a paper size has a paper that fills the viewport:
        // its laid-out size becomes the design's paper size.
        if (isRelativeWidth() || isRelativeHeight()) {
            // Both sizes are sent even when only one axis is relative.
            rpc.widthChanged(getWidget().getOffsetWidth());
            rpc.heightChanged(getWidget().getOffsetHeight());
            rpc.resized();
        }
    };

    @Override
    public VPaper getWidget() {
        return (VPaper) super.getWidget();
    }

    @Override
    public PaperState getState() {
        return (PaperState) super.getState();
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    @Override
    protected void init() {
        super.init();
        getWidget().init(eventBus, rpc, getConnection());
        // The same listener instance must be given to removeElementResizeListener in onUnregister.
        getLayoutManager().addElementResizeListener(getWidget().getElement(),
                resizeListener);
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);
        // The server sends the saved scroll position only in its first
        // response.
        if (stateChangeEvent.isInitialStateChange()) {
            // Copied into locals so the deferred command uses the initial values even if the state
            // changes before it runs.
            final int left = getState().scrollLeft;
            final int top = getState().scrollTop;
            // Deferred until the paper has been laid out in the viewport.
            Scheduler.get().scheduleDeferred(
                    () -> getWidget().setScrollPosition(left, top));
        }
    }

    /**
     * A selection made elsewhere, e.g. in the outline, is shown on the paper.
     */
    @OnStateChange("selectedComponent")
    void onSelectedComponentChange() {
        // The shared connector is cast to a component connector; a null selection passes through
        // unchanged.
        getWidget().selectComponent(
                (ComponentConnector) getState().selectedComponent, false);
    }

    @Override
    public void onUnregister() {
        // Removed first, so no resize reaches the server once the connector is unregistered.
        getLayoutManager().removeElementResizeListener(
                getWidget().getElement(), resizeListener);
        super.onUnregister();
    }
}
