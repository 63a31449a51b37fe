/*
 * Stand-in for DragDropLayouts: the connector of the Vaadin 7 drag and drop
 * vertical layout.
 */
package fi.jasoft.dragdroplayouts.v7.client.ui.verticallayout;

import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.v7.DDVerticalLayout;

/**
 * The Vaadin 7 layout has the same state and widget as the Vaadin 8 one.
 */
@Connect(DDVerticalLayout.class)
public class DDVerticalLayoutConnector extends
        fi.jasoft.dragdroplayouts.client.ui.verticallayout.DDVerticalLayoutConnector {
}
