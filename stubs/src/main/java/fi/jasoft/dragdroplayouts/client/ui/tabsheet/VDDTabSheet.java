/*
 * Stand-in for DragDropLayouts: the widget of the drag and drop tab sheet.
 */
package fi.jasoft.dragdroplayouts.client.ui.tabsheet;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ui.VTabsheet;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.client.ui.dd.VDropHandler;
import com.vaadin.client.ui.dd.VHasDropHandler;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import java.util.ArrayList;
import java.util.List;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.VDDDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutSupport;
import fi.jasoft.dragdroplayouts.client.ui.VDDPart;
import fi.jasoft.dragdroplayouts.client.ui.VDDDragSupport;

/**
 * Tab sheet whose children can be dragged, also by their tabs, and that takes
 * drops. The drop details are the index of the tab under the pointer and the
 * horizontal location over it; over the content, the drop goes after the
 * last tab.
 */
public class VDDTabSheet extends VTabsheet implements VHasDropHandler {

    private final VDDLayoutSupport support = new VDDLayoutSupport(new VDDDragSupport(this) {
        @Override
        protected ComponentConnector findDraggedChild(Element target) {
            ComponentConnector tab = findTabComponent(target);
            return tab != null ? tab : super.findDraggedChild(target);
        }
    });

    /**
     * Joins the widget to its connector for drag and drop.
     */
    public void initDragAndDrop(ComponentConnector connector) {
        support.init(connector, new VDDDropHandler(connector,
                this::updateDropDetails, this::emphasis, this::postEnterHook,
                this::postLeaveHook, this::postDropHook), getElement());
    }

    public VDDLayoutSupport getDragAndDropSupport() {
        return support;
    }

    @Override
    public VDropHandler getDropHandler() {
        return support.getDropHandler();
    }

    public void setDragMode(LayoutDragMode dragMode) {
        support.setDragMode(dragMode);
    }

    public void setCellDropRatio(float ratio) {
        support.setCellDropRatio(ratio);
    }

    /**
     * @return where the drag is over the given part
     */
    protected HorizontalDropLocation getHorizontalDropLocation(Widget container,
            VDragEvent event) {
        return support.getHorizontalDropLocation(container, event);
    }

    /**
     * @return the cells of the tabs, in tab order
     */
    private List<Element> getTabCells() {
        List<Element> cells = new ArrayList<>();
        NodeList<Element> tds = tabs.getElementsByTagName("td");
        for (int i = 0; i < tds.getLength(); i++) {
            if (tds.getItem(i).hasClassName(getStylePrimaryName()
                    + "-tabitemcell")) {
                cells.add(tds.getItem(i));
            }
        }
        return cells;
    }

    /**
     * A tab is dragged as its component. Only the selected tab's component is
     * on the client, the one component of the tab panel.
     */
    private ComponentConnector findTabComponent(Element target) {
        List<Element> cells = getTabCells();
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i).isOrHasChild(target)) {
                return i == activeTabIndex ? getTab(0) : null;
            }
        }
        return null;
    }

    /**
     * Shows where the drop would go over the given part; null removes it.
     */
    protected void emphasis(Widget container, VDragEvent event) {
        support.emphasis(container, container == null || container == this
                ? null : getHorizontalDropLocation(container, event));
    }

    protected boolean postDropHook(VDragEvent drag) {
        return true;
    }

    protected void postEnterHook(VDragEvent drag) {
    }

    protected void postLeaveHook(VDragEvent drag) {
    }

    /**
     * Puts the drop details of the pointer's position into the drag.
     *
     * @return the part of the layout under the pointer
     */
    protected Widget updateDropDetails(VDragEvent drag) {
        List<Element> cells = getTabCells();
        int index = VDDLayoutSupport.findContaining(drag.getCurrentGwtEvent(),
                cells.size(), cells::get);
        if (index < 0) {
            VDDLayoutSupport.putDropDetails(drag, cells.size() - 1,
                    HorizontalDropLocation.RIGHT);
            return this;
        }
        Widget over = new VDDPart(cells.get(index));
        VDDLayoutSupport.putDropDetails(drag, index,
                support.getHorizontalDropLocation(over, drag));
        return over;
    }
}
