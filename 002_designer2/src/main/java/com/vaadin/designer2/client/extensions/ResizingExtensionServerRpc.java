/*
 * Calls the client makes to the server when a handle drag ends, reporting the new width, the new
 * height or both, or the four position values in left, top, right, bottom order.
 */
package com.vaadin.designer2.client.extensions;

import com.vaadin.designer2.client.util.UnitValue;
import com.vaadin.shared.communication.ServerRpc;

public interface ResizingExtensionServerRpc extends ServerRpc {

    void updateActiveComponentHeight(UnitValue height);

    void updateActiveComponentSize(UnitValue width, UnitValue height);

    void updateActiveComponentWidth(UnitValue width);

    void setPosition(UnitValue left, UnitValue top, UnitValue right, UnitValue bottom);
}
