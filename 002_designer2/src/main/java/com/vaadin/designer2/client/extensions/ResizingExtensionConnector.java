/*
 * Wires the resize handles drawn over the paper to a ResizingResolver, which performs the drag and
 * reports the results to the server. extend needs a PaperConnector target: it points the handle
 * widget at the paper element, builds the handles, starts monitoring with the paper's event bus,
 * listens for selection changes, and then creates the resolver. Selection changes move the handles
 * and retarget the resolver, and state changes push the server's original position and size into
 * it. Monitoring is paused while a drag runs and restarted when it ends.
 */
package com.vaadin.designer2.client.extensions;

import com.google.gwt.core.shared.GWT;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.annotations.OnStateChange;
import com.vaadin.client.communication.RpcProxy;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.designer2.client.events.SelectionChangedEvent;
import com.vaadin.designer2.client.events.SelectionChangedListener;
import com.vaadin.designer2.client.ui.SnappingResolver;
import com.vaadin.designer2.client.ui.components.root.PaperConnector;
import com.vaadin.designer2.client.ui.components.root.VPaper;
import com.vaadin.designer2.server.extensions.ResizingExtension;
import com.vaadin.shared.ui.Connect;

@Connect(ResizingExtension.class)
public class ResizingExtensionConnector extends AbstractExtensionConnector {

    private static final long serialVersionUID = -1L;
    private transient EventBus eventBus;
    private final transient VResizingExtension instance = GWT.create(VResizingExtension.class);
    private transient ResizingResolver resolver;

    private final ResizingExtensionServerRpc rpc = RpcProxy.create(ResizingExtensionServerRpc.class, this);

    private transient HandlerRegistration selectionHandlerRegistration;

    @Override
    public ResizingExtensionState getState() {
        return (ResizingExtensionState) super.getState();
    }

    @Override
    public void onUnregister() {
        // Undoes extend: the handles stop monitoring and are detached, then the selection listener
        // registered in extend is removed.
        instance.stopMonitoring();
        instance.detach();
        selectionHandlerRegistration.removeHandler();
        selectionHandlerRegistration = null;
        super.onUnregister();
    }

    @Override
    protected void extend(ServerConnector target) {
        VPaper paper = ((PaperConnector) target).getWidget();
        eventBus = ((PaperConnector) target).getEventBus();
        instance.setPaperElement(paper.getElement());
        instance.initResizingElements();
        instance.startMonitoring(eventBus);
        selectionHandlerRegistration = eventBus.addHandler(SelectionChangedEvent.TYPE, (SelectionChangedListener) event -> {
            // A null selection hides the handles, stops monitoring and clears the resolver's
            // target.
            if (event.getSelection() == null) {
                instance.stopMonitoring();
                instance.showRelativeTo(null);
                resolver.setSelectedComponent(null);
            } else {
                instance.startMonitoring(eventBus);
                instance.showRelativeTo(event.getSelection().getWidget());
                resolver.setSelectedComponent(event.getSelection());
            }
        });
        enableResizeHandling();
    }

    private void enableResizeHandling() {
        // The hooks bracket each drag: before it starts, snapping guides are rebuilt from the
        // current connection and monitoring is paused; once the mouse is released, monitoring
        // resumes.
        resolver = new ResizingResolver() {
            @Override
            protected void afterResizingEnd() {
                instance.startMonitoring(eventBus);
            }

            @Override
            protected void beforeResizingStart() {
                SnappingResolver.get().refresh(getConnection());
                instance.stopMonitoring();
            }
        };
        resolver.setRpc(rpc);
        resolver.setEventBus(eventBus);
        resolver.register(instance.getBorderMap());
    }

    /**
     * Passed as left, right, top, bottom, the order the resolver's setPosition expects, which
     * differs from the RPC's left, top, right, bottom.
     */
    @OnStateChange({"originalLeft", "originalRight", "originalTop", "originalBottom"})
    private void updateOriginalPosition() {
        resolver.setPosition(getState().originalLeft, getState().originalRight, getState().originalTop, getState().originalBottom);
    }

    @OnStateChange({"originalWidth", "originalHeight"})
    private void updateOriginalSize() {
        resolver.setSize(getState().originalWidth, getState().originalHeight);
    }
}
