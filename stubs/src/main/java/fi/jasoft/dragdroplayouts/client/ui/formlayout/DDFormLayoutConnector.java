/*
 * Stand-in for DragDropLayouts: the connector of the drag and drop form layout.
 */
package fi.jasoft.dragdroplayouts.client.ui.formlayout;

import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.Paintable;
import com.vaadin.client.UIDL;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.formlayout.FormLayoutConnector;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.DDFormLayout;

/**
 * Hands the drag mode and drop ratio to the widget, and the accept criterion that
 * the server paints.
 */
@Connect(DDFormLayout.class)
public class DDFormLayoutConnector extends FormLayoutConnector
        implements Paintable {

    @Override
    public VDDFormLayout getWidget() {
        return (VDDFormLayout) super.getWidget();
    }

    @Override
    public DDFormLayoutState getState() {
        return (DDFormLayoutState) super.getState();
    }

    @Override
    protected void init() {
        super.init();
        getWidget().initDragAndDrop(this);
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);
        getWidget().setDragMode(getState().dragMode);
        getWidget().setCellDropRatio(getState().componentVerticalDropRatio);
    }

    @Override
    public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {
        getWidget().getDragAndDropSupport().updateAcceptRules(uidl);
    }
}
