/*
 * Stand-in for DragDropLayouts: the widget of the drag and drop form layout.
 */
package fi.jasoft.dragdroplayouts.client.ui.formlayout;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ui.VFormLayout;
import com.vaadin.client.ui.dd.DDUtil;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.client.ui.dd.VDropHandler;
import com.vaadin.client.ui.dd.VHasDropHandler;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.Constants;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;
import fi.jasoft.dragdroplayouts.client.ui.VDDDropHandler;
import fi.jasoft.dragdroplayouts.client.ui.VDDEmphasis;
import fi.jasoft.dragdroplayouts.client.ui.VDDLayoutSupport;
import fi.jasoft.dragdroplayouts.client.ui.VDDPart;

/**
 * Form layout whose children can be dragged and that takes drops. The drop
 * details are the index of the row under the pointer and the vertical
 * location over it.
 */
public class VDDFormLayout extends VFormLayout implements VHasDropHandler {

    private final VDDLayoutSupport support = new VDDLayoutSupport(this);
    private final VDDEmphasis emphasis = new VDDEmphasis();
    private float cellDropRatio = 1f / 3;

    /**
     * Joins the widget to its connector for drag and drop.
     */
    public void initDragAndDrop(ComponentConnector connector) {
        support.init(connector, new VDDDropHandler(connector) {
            @Override
            protected Widget updateDropDetails(VDragEvent drag) {
                return VDDFormLayout.this.updateDropDetails(drag);
            }

            @Override
            protected void emphasis(Widget over, VDragEvent drag) {
                VDDFormLayout.this.emphasis(over, drag);
            }

            @Override
            protected void postEnterHook(VDragEvent drag) {
                VDDFormLayout.this.postEnterHook(drag);
            }

            @Override
            protected void postLeaveHook(VDragEvent drag) {
                VDDFormLayout.this.postLeaveHook(drag);
            }

            @Override
            protected boolean postDropHook(VDragEvent drag) {
                return VDDFormLayout.this.postDropHook(drag);
            }
        }, getElement());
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
        cellDropRatio = ratio;
    }

    /**
     * @return where the drag is over the given part
     */
    protected VerticalDropLocation getVerticalDropLocation(Widget container,
            VDragEvent event) {
        if (event == null || event.getCurrentGwtEvent() == null) {
            return VerticalDropLocation.MIDDLE;
        }
        return DDUtil.getVerticalDropLocation(container.getElement(),
                event.getCurrentGwtEvent(), cellDropRatio);
    }

    /**
     * Shows where the drop would go over the given part; null removes it.
     */
    protected void emphasis(Widget container, VDragEvent event) {
        if (container == null) {
            emphasis.clear();
        } else {
            emphasis.set(container.getElement(),
                    getVerticalDropLocation(container, event));
        }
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
        NativeEvent event = drag.getCurrentGwtEvent();
        Widget over = this;
        int index = -1;
        int count = table.getRowCount();
        if (event != null) {
            for (int i = 0; i < count; i++) {
                Element row = table.getRowFormatter().getElement(i);
                if (i == count - 1 || VDDLayoutSupport.isAbove(event, row)) {
                    over = new VDDPart(row);
                    index = i;
                    break;
                }
            }
        }
        drag.getDropDetails().put(Constants.DROP_DETAIL_INDEX, index);
        drag.getDropDetails().put(
                Constants.DROP_DETAIL_VERTICAL_DROP_LOCATION,
                getVerticalDropLocation(over, drag).name());
        return over;
    }
}
