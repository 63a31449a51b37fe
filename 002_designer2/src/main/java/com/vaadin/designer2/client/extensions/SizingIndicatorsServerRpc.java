/*
 * Size and position calls to the server, with each number paired with its unit string. The size
 * calls are delayed until the next non-delayed request and keep only the last call, while
 * setPosition is sent at once.
 */
package com.vaadin.designer2.client.extensions;

import com.vaadin.shared.annotations.Delayed;
import com.vaadin.shared.communication.ServerRpc;

public interface SizingIndicatorsServerRpc extends ServerRpc {

    @Delayed(lastOnly = true)
    void updateActiveComponentHeight(float height, String unit);

    @Delayed(lastOnly = true)
    void updateActiveComponentWidth(float width, String unit);

    void setPosition(float left, String leftUnit, float top, String topUnit, float right, String rightUnit, float bottom, String bottomUnit);
}
