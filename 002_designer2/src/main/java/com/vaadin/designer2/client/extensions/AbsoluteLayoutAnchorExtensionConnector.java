/*
 * Client connector that drives the shared VSizingIndicators singleton for a paper root component.
 * On extend it hands the singleton the paper's element, an RPC proxy to the server and the paper's
 * event bus. It also listens for selection changes, and shows the indicators beside the selected
 * widget only when that widget's parent is an absolute layout. State changes push the movable flag
 * and the original offsets, with their units, into the singleton. Unregistering removes the
 * listener and then stops and detaches the indicators.
 */
package com.vaadin.designer2.client.extensions;

import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.WidgetUtil;
import com.vaadin.client.annotations.OnStateChange;
import com.vaadin.client.communication.RpcProxy;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.client.ui.absolutelayout.AbsoluteLayoutConnector;
import com.vaadin.designer2.client.events.SelectionChangedEvent;
import com.vaadin.designer2.client.events.SelectionChangedListener;
import com.vaadin.designer2.client.ui.components.root.PaperConnector;
import com.vaadin.designer2.client.ui.components.root.VPaper;
import com.vaadin.designer2.server.AbsoluteLayoutAnchorExtension;
import com.vaadin.shared.ui.Connect;

/**
 * Handles the connector side initialization and interaction between
 * {@link com.vaadin.designer2.server.AbsoluteLayoutAnchorExtension} and the widget that is attached to it.
 *
 */
@Connect(AbsoluteLayoutAnchorExtension.class)
public class AbsoluteLayoutAnchorExtensionConnector
        extends AbstractExtensionConnector {

    /**
     * Created once in the constructor and handed to the indicators singleton in extend.
     */
    private final SizingIndicatorsServerRpc rpc;
    private EventBus eventBus;
    /**
     * Set in extend and cleared in onUnregister; onUnregister dereferences it, so extend must have
     * run first.
     */
    private HandlerRegistration selectionHandlerRegistration;

    public AbsoluteLayoutAnchorExtensionConnector() {
        super();
        this.rpc = RpcProxy.create(SizingIndicatorsServerRpc.class, this);
    }

    @Override
    public AbsoluteLayoutAnchorExtensionState getState() {
        return (AbsoluteLayoutAnchorExtensionState) super.getState();
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);
        // Recomputes the indicator positions after every shared-state change from the server.
        VSizingIndicators.getInstance().updateSizingIndicators();
    }

    @Override
    public void onUnregister() {
        // Removed before the superclass unregisters, so the singleton stops receiving selection
        // events from this connector's bus.
        selectionHandlerRegistration.removeHandler();
        selectionHandlerRegistration = null;
        super.onUnregister();
        VSizingIndicators.getInstance().stopMonitoring();
        VSizingIndicators.getInstance().detach();
    }

    @Override
    protected void extend(ServerConnector target) {
        // Target is cast to PaperConnector without a check, so this extension works only when it
        // extends the paper root.
        VPaper paper = ((PaperConnector) target).getWidget();
        this.eventBus = ((PaperConnector) target).getEventBus();
        VSizingIndicators instance = VSizingIndicators.getInstance();
        instance.paperElement = paper.getElement();
        instance.setServerRpc(rpc);
        instance.initAnchoringElements();
        instance.startMonitoring(eventBus);
        selectionHandlerRegistration = eventBus.addHandler(SelectionChangedEvent.TYPE, new SelectionChangedListener() {
            @Override
            public void onSelectionChanged(SelectionChangedEvent event) {
                VSizingIndicators instance = VSizingIndicators.getInstance();
                // A null selection means nothing is selected, so the indicators are hidden.
                if (event.getSelection()!=null) {
                    // Position is recomputed against the new widget before visibility is set; the
                    // indicators are shown only for children of an absolute layout.
                    instance.showRelativeTo(event.getSelection().getWidget());
                    instance.updateSizingIndicators();
                    instance.setVisible(event.getSelection().getParent() instanceof AbsoluteLayoutConnector);
                } else {
                    instance.setVisible(false);
                }
            }
        });
    }

    @OnStateChange("movable")
    private void updateMovable() {
        VSizingIndicators.getInstance()
                .setMovable(getState().movable);
    }

    @OnStateChange({ "originalBottom", "originalBottomUnits" })
    private void updateOriginalBottom() {
        // Units arrive as strings in shared state and are converted to a CSS size unit before they
        // are applied.
        VSizingIndicators.getInstance().setBottom(getState().originalBottom,
                WidgetUtil.CssSize.unitByType(getState().originalBottomUnits));
    }

    @OnStateChange({ "originalLeft", "originalLeftUnits" })
    private void updateOriginalLeft() {
        VSizingIndicators.getInstance().setLeft(getState().originalLeft,
                WidgetUtil.CssSize.unitByType(getState().originalLeftUnits));
    }

    @OnStateChange({ "originalRight", "originalRightUnits" })
    private void updateOriginalRight() {
        VSizingIndicators.getInstance().setRight(getState().originalRight,
                WidgetUtil.CssSize.unitByType(getState().originalRightUnits));
    }

    @OnStateChange({ "originalTop", "originalTopUnits" })
    private void updateOriginalTop() {
        VSizingIndicators.getInstance().setTop(getState().originalTop,
                WidgetUtil.CssSize.unitByType(getState().originalTopUnits));
    }
}
