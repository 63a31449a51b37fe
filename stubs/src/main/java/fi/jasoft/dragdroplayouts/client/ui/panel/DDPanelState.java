package fi.jasoft.dragdroplayouts.client.ui.panel;

import com.vaadin.shared.ui.panel.PanelState;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

/**
 * Stand-in for DragDropLayouts: shared state of the drag and drop panel. The client reads the drag
 * mode.
 */
public class DDPanelState extends PanelState {

    public LayoutDragMode dragMode = LayoutDragMode.NONE;
}
