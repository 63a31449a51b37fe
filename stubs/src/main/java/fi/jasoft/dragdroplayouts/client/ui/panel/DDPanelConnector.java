/*
 * Stand-in for DragDropLayouts: the connector of the drag and drop panel.
 */
package fi.jasoft.dragdroplayouts.client.ui.panel;

import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.UIDL;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.panel.PanelConnector;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.DDPanel;

/**
 * Hands the drag mode to the widget, and the accept criterion that
 * the server paints.
 */
@Connect(DDPanel.class)
public class DDPanelConnector extends PanelConnector {

    @Override
    public VDDPanel getWidget() {
        return (VDDPanel) super.getWidget();
    }

    @Override
    public DDPanelState getState() {
        return (DDPanelState) super.getState();
    }

    @Override
    public void init() {
        super.init();
        getWidget().initDragAndDrop(this);
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);
        getWidget().setDragMode(getState().dragMode);
    }

    @Override
    public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {
        super.updateFromUIDL(uidl, client);
        getWidget().getDragAndDropSupport().updateAcceptRules(uidl);
    }
}
