/*
 * Client-side vertical layout for the editor, built on the drag-and-drop vertical layout, that
 * draws outlines around its children and ties drag events to editor selection and the info bar.
 * The outline methods add or remove CSS classes in three places: "outlined" on the layout's inner
 * root when a margin is active, "outlined-vertical" on the slot elements between children, and
 * "outlined" on child containers. The recursive variants walk the root's DOM cells and call into
 * nested widgets that support outlines. setMargin and setWidth record state that isMarginOutlined
 * and isUndefinedWidth read later, and emphasis shows or hides outlines depending on whether a
 * container is under the drag.
 */
package com.vaadin.designer2.client.layouts;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Node;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.client.ui.WidgetCollection;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.Util;
import com.vaadin.client.ui.VCustomComponent;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.designer2.client.ui.HasChildrenOutlineSupport;
import com.vaadin.designer2.client.ui.VInfoBar;
import com.vaadin.designer2.client.ui.components.root.VPaper;
import com.vaadin.designer2.client.util.DndUtil;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.dd.VerticalDropLocation;

import fi.jasoft.dragdroplayouts.client.ui.verticallayout.VDDVerticalLayout;

import java.util.logging.Logger;

/**
 * Drag and drop VerticalLayout with child outlines and a custom drop location
 * calculation.
 */
public class VEditableVerticalLayout extends VDDVerticalLayout
        implements HasChildrenOutlineSupport, DropLocationCalculationStrategy<VerticalDropLocation> {

    @Override
    public VerticalDropLocation getCalculatedDropLocation(Widget container, VDragEvent event) {
        return super.getVerticalDropLocation(container, event);
    }

    /**
     * Last value given to setMargin; while it is null, isMarginOutlined returns false and the root
     * is never outlined.
     */
    private MarginInfo activeMarginsInfo;
    /**
     * False by default, so a layout that was never given a width counts as undefined.
     */
    private boolean definedWidth;

    public Widget getFirstChild() {
        // With no children this returns null instead of letting get(0) throw.
        if (getChildren().size() > 0) {
            return getChildren().get(0);
        }
        return null;
    }

    public Widget getLastChild() {
        if (getChildren().size() > 0) {
            return getChildren().get(getChildren().size() - 1);
        }
        return null;
    }

    @Override
    public void hideChildOutlines() {
        // With no DOM children there is no root for getChild(0) to return, so there is nothing to
        // clear.
        if (getElement().getChildCount() == 0) {
            return;
        }

        com.google.gwt.dom.client.Element root = getElement().getChild(0).cast();

        root.removeClassName("outlined");

        WidgetCollection widgets = getChildren();

        // Stops before the last widget. The slot class is cleared only for indexes below size - 2,
        // so with 4 widgets the slots of widgets 0 and 1 are cleared and widgets 0 to 2 lose
        // "outlined".
        for (int i = 0; i < widgets.size() - 1; i++) {
            Widget w = widgets.get(i);
            if (i < widgets.size() - 2) {
                w.getElement().getParentElement().removeClassName("outlined-vertical");
            }
            // Only widgets that hold other widgets carry the "outlined" style; VCustomComponent is
            // excluded even though it holds widgets.
            if (w instanceof HasWidgets && !(w instanceof VCustomComponent)) {
                w.removeStyleName("outlined");
            }
        }
    }

    @Override
    public void hideChildOutlinesRecursive() {
        com.google.gwt.dom.client.Element root = getElement().getChild(0).cast();

        root.removeClassName("outlined");

        // Walks DOM cells rather than the widget list and skips the last cell, the same range that
        // showChildOutlinesRecursive marks.
        NodeList<Node> cells = root.getChildNodes();
        for (int i = 0; i < cells.getLength() - 1; i++) {
            com.google.gwt.dom.client.Element cell = cells.getItem(i).cast();
            cell.removeClassName("outlined-vertical");
            // The child widget sits two element levels below its cell, so it is found from that
            // element rather than from the cell.
            Widget w = Util.findWidget((Element) cell.getChild(0).getChild(0), null);
            if (w instanceof HasWidgets && !(w instanceof VCustomComponent)) {
                w.removeStyleName("outlined");
            }
            if (w instanceof HasChildrenOutlineSupport) {
                HasChildrenOutlineSupport recur = (HasChildrenOutlineSupport) w;
                recur.hideChildOutlinesRecursive();
            }
        }
    }

    /**
     * @return true if height is undefined
     */
    public boolean isUndefinedHeight() {
        // definedHeight is inherited; this class sets only definedWidth.
        return !definedHeight;
    }

    /**
     * @return true if width is undefined
     */
    public boolean isUndefinedWidth() {
        return !definedWidth;
    }

    @Override
    public void setMargin(MarginInfo marginInfo) {
        super.setMargin(marginInfo);
        // Kept so that later show calls can tell whether any side has a margin.
        activeMarginsInfo = marginInfo;
    }

    @Override
    public void setWidth(String width) {
        super.setWidth(width);
        // Null or "" counts as undefined; for example "100%" sets definedWidth to true and "" sets
        // it back to false.
        definedWidth = (width != null && !"".equals(width));
    }

    @Override
    public void showChildOutlines() {
        if (getElement().getChildCount() == 0) {
            return;
        }

        // Uses the first child element, which skips text nodes. When the root is null, an error is
        // logged and nothing is outlined.
        Element root = getElement().getFirstChildElement();

        if (root == null) {
            Logger.getLogger(VEditableVerticalLayout.class.getName()).severe("fail at showChildOutlines");
            return;
        }

        if (isMarginOutlined()) {
            root.addClassName("outlined");
        }

        WidgetCollection widgets = getChildren();

        // With exactly two widgets, only the first gets "outlined", whatever its type, and no slot
        // gets "outlined-vertical". With one widget or none, only the root can change. With 4
        // widgets, the slots of widgets 0 and 1 get the vertical line and the containers among
        // widgets 0 to 2 get "outlined".
        if (widgets.size() == 2) {
            widgets.get(0).addStyleName("outlined");
        } else if (widgets.size() > 2) {
            for (int i = 0; i < widgets.size() - 1; i++) {
                Widget w = widgets.get(i);
                if (i < widgets.size() - 2) {
                    w.getElement().getParentElement().addClassName("outlined-vertical");
                }
                if (w instanceof HasWidgets && !(w instanceof VCustomComponent)) {
                    w.addStyleName("outlined");
                }
            }
        }
    }

    @Override
    public void showChildOutlinesRecursive() {
        com.google.gwt.dom.client.Element root = getElement().getChild(0).cast();

        if (isMarginOutlined()) {
            root.addClassName("outlined");
        }

        NodeList<Node> cells = root.getChildNodes();

        // With two cells, only the first cell's widget is outlined and recursed into. With more
        // cells, each cell but the last also gets "outlined-vertical".
        if (cells.getLength() == 2) {
            com.google.gwt.dom.client.Element cell = cells.getItem(0).cast();
            Widget w = Util.findWidget((Element) cell.getChild(0).getChild(0), null);
            if (w instanceof HasWidgets && !(w instanceof VCustomComponent)) {
                w.addStyleName("outlined");
            }
            if (w instanceof HasChildrenOutlineSupport) {
                HasChildrenOutlineSupport recur = (HasChildrenOutlineSupport) w;
                recur.showChildOutlinesRecursive();
            }
        } else if (cells.getLength() > 2) {
            for (int i = 0; i < cells.getLength() - 1; i++) {
                com.google.gwt.dom.client.Element cell = cells.getItem(i).cast();
                cell.addClassName("outlined-vertical");
                Widget w = Util.findWidget((Element) cell.getChild(0).getChild(0), null);
                if (w instanceof HasWidgets && !(w instanceof VCustomComponent)) {
                    w.addStyleName("outlined");
                }
                if (w instanceof HasChildrenOutlineSupport) {
                    HasChildrenOutlineSupport recur = (HasChildrenOutlineSupport) w;
                    recur.showChildOutlinesRecursive();
                }
            }
        }
    }

    @Override
    protected void emphasis(Widget container, VDragEvent event) {
        super.emphasis(container, event);

        // Selects this layout's own connector whenever drag emphasis changes, passing false as the
        // second argument.
        VPaper.getInstance().selectComponent(Util.findConnectorFor(this), false);

        // A null container means the drag is not over a slot, so outlines come off.
        if (container != null) {
            showChildOutlines();
        } else {
            hideChildOutlines();
        }
    }

    @Override
    protected VerticalDropLocation getVerticalDropLocation(Widget container, VDragEvent event) {
        // The inherited drag code calls this override, so every drop location this layout computes
        // comes from DndUtil.
        return DndUtil.getDropLocation(container, event, this);
    }

    @Override
    protected boolean postDropHook(VDragEvent drag) {
        // Makes the info bar visible again after postEnterHook hid it for the drag.
        VInfoBar.getInstance().setInfoBarVisible(true);

        ComponentConnector c = (ComponentConnector) drag.getTransferable().getData("component");
        // The transferable may carry no "component" connector; only when it does is that connector
        // selected, and the selection is deferred.
        if (c != null) {
            DndUtil.selectDeferred(c);
        }

        return super.postDropHook(drag);
    }

    @Override
    protected void postEnterHook(VDragEvent drag) {
        // Hides the info bar and selects this layout before the inherited enter handling runs.
        VInfoBar.getInstance().setInfoBarVisible(false);

        VPaper.getInstance().selectComponent(Util.findConnectorFor(this), false);

        super.postEnterHook(drag);
    }

    @Override
    protected void postLeaveHook(VDragEvent drag) {
        // Runs the inherited leave handling first, then makes the info bar visible again.
        super.postLeaveHook(drag);
        VInfoBar.getInstance().setInfoBarVisible(true);
    }

    private boolean isMarginOutlined() {
        // True when any of the four sides has a margin; a null margin info gives false.
        return activeMarginsInfo != null
                && (activeMarginsInfo.hasLeft() || activeMarginsInfo.hasRight() || activeMarginsInfo.hasTop() || activeMarginsInfo.hasBottom());
    }
}
