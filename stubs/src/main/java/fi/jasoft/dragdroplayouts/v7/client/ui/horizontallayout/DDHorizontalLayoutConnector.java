/*
 * Stand-in for DragDropLayouts: the connector of the Vaadin 7 drag and drop
 * horizontal layout.
 */
package fi.jasoft.dragdroplayouts.v7.client.ui.horizontallayout;

import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.v7.DDHorizontalLayout;

/**
 * The Vaadin 7 layout has the same state and widget as the Vaadin 8 one.
 */
@Connect(DDHorizontalLayout.class)
public class DDHorizontalLayoutConnector extends
        fi.jasoft.dragdroplayouts.client.ui.horizontallayout.DDHorizontalLayoutConnector {
}
