/*
 * Stand-in for DragDropLayouts: the connector of the drag and drop tab sheet.
 */
package fi.jasoft.dragdroplayouts.client.ui.tabsheet;

import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.Paintable;
import com.vaadin.client.UIDL;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.tabsheet.TabsheetConnector;
import com.vaadin.shared.ui.Connect;

import fi.jasoft.dragdroplayouts.DDTabSheet;

/**
 * Hands the drag mode and drop ratio to the widget, and the accept criterion that
 * the server paints.
 */
@Connect(DDTabSheet.class)
public class DDTabsheetConnector extends TabsheetConnector
        implements Paintable {

    @Override
    public VDDTabSheet getWidget() {
        return (VDDTabSheet) super.getWidget();
    }

    @Override
    public DDTabSheetState getState() {
        return (DDTabSheetState) super.getState();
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
        getWidget().setCellDropRatio(getState().componentHorizontalDropRatio);
    }

    @Override
    public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {
        getWidget().getDragAndDropSupport().updateAcceptRules(uidl);
    }
}
