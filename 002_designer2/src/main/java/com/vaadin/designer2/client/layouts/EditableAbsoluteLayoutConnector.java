/*
 * Client-side connector for the server's EditableAbsoluteLayout, built on the drag-and-drop
 * absolute layout connector. After each change to its children it tells the widget whether the
 * layout has a set width and height. updatePositions reads the current position of each given
 * child still inside the widget and sends it to the server as a string over an RPC.
 */
package com.vaadin.designer2.client.layouts;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ConnectorHierarchyChangeEvent;
import com.vaadin.client.communication.RpcProxy;
import com.vaadin.designer2.server.layouts.EditableAbsoluteLayout;
import com.vaadin.shared.Connector;
import com.vaadin.shared.communication.ServerRpc;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.client.ui.absolutelayout.DDAbsoluteLayoutConnector;

import java.util.Set;

@Connect(EditableAbsoluteLayout.class)
public class EditableAbsoluteLayoutConnector
        extends DDAbsoluteLayoutConnector {

    /**
     * Proxy that sends each call to the server; one is made for each connector instance.
     */
    private PostEditUpdatePositionRpc positionUpdateRPC = RpcProxy.create(PostEditUpdatePositionRpc.class, this);

    @Override
    public VEditableAbsoluteLayout getWidget() {
        return (VEditableAbsoluteLayout) super.getWidget();
    }

    @Override
    public void onConnectorHierarchyChange(
            ConnectorHierarchyChangeEvent event) {
        super.onConnectorHierarchyChange(event);
        // A null width or height in the state means that dimension is unset, so false is passed
        // for it.
        getWidget().afterUpdate(getState().width != null,
                getState().height != null);
    }

    public void updatePositions(Set<ComponentConnector> pendingUpdates) {
        for(ComponentConnector cc: pendingUpdates) {
            Widget toUpdate = cc.getWidget();
            // Children no longer in this layout are skipped and send nothing; an empty set makes
            // no RPC calls.
            if(!getWidget().contains(toUpdate)) {
                continue;
            }
            String newPosition = getWidget().getWidgetPosition(toUpdate).toString();
            positionUpdateRPC.updatePosition(cc, newPosition);
      }
    }

    @Override
    protected VEditableAbsoluteLayout createWidget() {
        return GWT.create(VEditableAbsoluteLayout.class);
    }

    @Override
    protected void init() {
        super.init();
    }

    /**
     * Server-bound call that carries a child's connector and its position string.
     */
    public interface PostEditUpdatePositionRpc extends ServerRpc {
        void updatePosition(Connector connector, String position);
    }
}
