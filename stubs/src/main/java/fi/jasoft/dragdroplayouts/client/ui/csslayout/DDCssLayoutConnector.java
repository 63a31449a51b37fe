/*
 * Stand-in for DragDropLayouts: the connector of the drag and drop css layout.
 */
package fi.jasoft.dragdroplayouts.client.ui.csslayout;

import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.Paintable;
import com.vaadin.client.UIDL;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.csslayout.CssLayoutConnector;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.DDCssLayout;

/**
 * Hands the drag mode to the widget, and the accept criterion that
 * the server paints.
 */
@Connect(DDCssLayout.class)
public class DDCssLayoutConnector extends CssLayoutConnector
        implements Paintable {

    @Override
    public VDDCssLayout getWidget() {
        return (VDDCssLayout) super.getWidget();
    }

    @Override
    public DDCssLayoutState getState() {
        return (DDCssLayoutState) super.getState();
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
    }

    @Override
    public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {
        getWidget().getDragAndDropSupport().updateAcceptRules(uidl);
    }
}
