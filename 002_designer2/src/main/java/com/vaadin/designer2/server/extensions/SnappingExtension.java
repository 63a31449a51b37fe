/*
 * Exposes extend only for Paper targets; attaching it is all the server does, since snapping
 * itself happens on the client.
 */
package com.vaadin.designer2.server.extensions;

import com.vaadin.designer2.server.Paper;
import com.vaadin.server.AbstractExtension;

/**
 * Turns on snapping for the paper it extends. Snapping runs on the client, with the grid and
 * snapping settings that the editable paper takes from the editor properties.
 */
public class SnappingExtension extends AbstractExtension {

    public void extend(Paper target) {
        super.extend(target);
    }
}
