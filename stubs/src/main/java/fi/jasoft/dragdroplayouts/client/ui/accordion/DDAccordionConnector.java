/*
 * Stand-in for DragDropLayouts: the connector of the drag and drop accordion.
 */
package fi.jasoft.dragdroplayouts.client.ui.accordion;

import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.Paintable;
import com.vaadin.client.UIDL;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.accordion.AccordionConnector;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.DDAccordion;

/**
 * Hands the drag mode and drop ratio to the widget, and the accept criterion that
 * the server paints.
 */
@Connect(DDAccordion.class)
public class DDAccordionConnector extends AccordionConnector
        implements Paintable {

    @Override
    public VDDAccordion getWidget() {
        return (VDDAccordion) super.getWidget();
    }

    @Override
    public DDAccordionState getState() {
        return (DDAccordionState) super.getState();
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
