/*
 * A lazily created singleton panel that floats over the design. Connector code feeds it the
 * target, its size, its alignment and the expand flags, and the bar turns clicks into calls on the
 * server RPC. init must run before the align popup is used, and setServerRpc must run before any
 * alignment choice or toggle click. setContentElement must run before the bar can be positioned.
 * The bar shows only while the visibility flag is on and a target is set, and its position is
 * recomputed from the target's absolute coordinates.
 */
package com.vaadin.designer2.client.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.ComponentConnector;
import com.vaadin.designer2.client.util.UnitValue;
import com.vaadin.shared.ui.AlignmentInfo;

/**
 * The bar shown above the selected component: its size, a button that opens
 * the alignment popup and the toggles that expand the component horizontally
 * and vertically. One instance serves the whole client.
 */
public class VInfoBar extends FlowPanel {

    private static final String CLASSNAME = "v-info-bar";

    /**
     * Created on the first getInstance call and never replaced, so every caller shares this bar's
     * state.
     */
    private static VInfoBar instance;

    public static VInfoBar getInstance() {
        if (instance == null) {
            instance = new VInfoBar();
        }
        return instance;
    }

    private final Label size = new Label();
    private final HTML alignButton = new HTML();
    private final HTML expandHorizontalButton = new HTML();
    private final HTML expandVerticalButton = new HTML();
    private final AlignPopup alignPopup = new AlignPopup();

    /**
     * Null until setContentElement runs; until then updatePosition does nothing.
     */
    private ShiftedRectangle contentElement;
    private InfoBarExtensionServerRpc rpc;
    /**
     * Widget of the component the bar follows; null keeps the bar hidden.
     */
    private Widget target;
    /**
     * Global switch: the bar is visible only when this is true and a target is set.
     */
    private boolean infoBarVisible;

    /**
     * Mirrors of the server's expand state, read by the click handlers to pick the RPC call. They
     * change only through setHorizontalExpand and setVerticalExpand.
     */
    private boolean horizontalExpandEnabled;
    private boolean horizontallyExpanded;
    private boolean verticalExpandEnabled;
    private boolean verticallyExpanded;

    private VInfoBar() {
        setStyleName(CLASSNAME);
        // Absolute positioning lets the left and top values from updatePosition place the bar
        // within the content element.
        getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
        size.setStyleName(CLASSNAME + "-size");
        alignButton.setStyleName(CLASSNAME + "-align");
        expandHorizontalButton.setStyleName(CLASSNAME + "-expand-h");
        expandVerticalButton.setStyleName(CLASSNAME + "-expand-v");
        alignButton.setTitle("Alignment");
        expandHorizontalButton.setTitle("Expand horizontally");
        expandVerticalButton.setTitle("Expand vertically");
        // Children are added in this order, which is also their order in the bar.
        add(size);
        add(alignButton);
        add(expandHorizontalButton);
        add(expandVerticalButton);

        // Clicks on the bar are not clicks on the empty viewport around the
        // paper, which would clear the selection.
        addDomHandler(event -> event.stopPropagation(), ClickEvent.getType());
        alignButton.addClickHandler(
                event -> alignPopup.showRelatively(alignButton.getElement()));
        // The chosen alignment is sent as its bit mask and applied by the server to the active
        // component.
        alignPopup.addValueChangeHandler(event -> rpc
                .alignActiveComponent(event.getValue().getBitMask()));
        // A disabled toggle ignores clicks. Otherwise the click asks the server for the opposite
        // state, and the local flags follow only when the server calls back.
        expandHorizontalButton.addClickHandler(event -> {
            if (!horizontalExpandEnabled) {
                return;
            }
            if (horizontallyExpanded) {
                rpc.unexpandActiveComponentHorizontally();
            } else {
                rpc.expandActiveComponentHorizontally();
            }
        });
        expandVerticalButton.addClickHandler(event -> {
            if (!verticalExpandEnabled) {
                return;
            }
            if (verticallyExpanded) {
                rpc.unexpandActiveComponentVertically();
            } else {
                rpc.expandActiveComponentVertically();
            }
        });
        // Starts hidden: there is no target yet and the flag is false.
        updateVisibility();
    }

    /**
     * The popup is owned by the UI, so it is themed like the design.
     */
    public void init(ApplicationConnection connection) {
        alignPopup.setOwner(connection.getUIConnector().getWidget());
    }

    public void setServerRpc(InfoBarExtensionServerRpc rpc) {
        this.rpc = rpc;
    }

    /**
     * The bar lives in the content element of the viewport and scrolls with
     * it.
     */
    public void setContentElement(ShiftedRectangle contentElement) {
        this.contentElement = contentElement;
        // The element is appended by hand rather than added as a child widget. The widget is
        // therefore attached manually, once, so its event handlers work, and it is detached when
        // the window closes. A second call moves the element into the new content without
        // attaching it again.
        contentElement.getContentElement().appendChild(getElement());
        if (!isAttached()) {
            onAttach();
            RootPanel.detachOnWindowClose(this);
        }
    }

    public void setInfoBarVisible(boolean visible) {
        infoBarVisible = visible;
        updateVisibility();
    }

    /**
     * Shows the bar for the given component, or hides it for null.
     */
    public void showRelativeTo(ComponentConnector connector) {
        // Visibility is updated before the position because a hidden bar has zero offset height,
        // which would break the room-above check.
        target = connector == null ? null : connector.getWidget();
        updateVisibility();
        updatePosition();
    }

    public void showWidgetSize(UnitValue width, UnitValue height) {
        // A null or undefined side shows as auto, e.g. an undefined height gives the width
        // followed by × auto.
        size.setText(format(width) + " \u00d7 " + format(height));
    }

    /**
     * Shows the alignment of the component in its slot; null for a component
     * that has none.
     */
    public void setAlignment(AlignmentInfo alignment) {
        alignButton.setVisible(alignment != null);
        if (alignment != null) {
            // Resetting the style name first drops the previous alignment class. Top left gives
            // v-info-bar-align-nw and middle center gives v-info-bar-align-mc.
            alignButton.setStyleName(CLASSNAME + "-align");
            alignButton.addStyleName(CLASSNAME + "-align-"
                    + verticalName(alignment) + horizontalName(alignment));
        }
    }

    public void setHorizontalExpand(boolean enabled, boolean expanded) {
        horizontalExpandEnabled = enabled;
        horizontallyExpanded = expanded;
        updateToggle(expandHorizontalButton, enabled, expanded);
    }

    public void setVerticalExpand(boolean enabled, boolean expanded) {
        verticalExpandEnabled = enabled;
        verticallyExpanded = expanded;
        updateToggle(expandVerticalButton, enabled, expanded);
    }

    /**
     * Places the bar just above the top left corner of the component, or
     * inside it when there is no room above.
     */
    public void updatePosition() {
        // Does nothing until there is a content element and a target that is in the DOM.
        if (target == null || contentElement == null
                || !target.isAttached()) {
            return;
        }
        Element content = contentElement.getContentElement();
        Element viewport = content.getParentElement();
        // Converts the target's position to coordinates in the content's scrolled area: offset
        // from the viewport, minus the ruler shift, plus the scroll. Example: target at 300,
        // viewport at 100, shift 20, scroll 50 gives 230.
        int left = target.getAbsoluteLeft() - viewport.getAbsoluteLeft()
                - contentElement.getLeftShift() + content.getScrollLeft();
        int top = target.getAbsoluteTop() - viewport.getAbsoluteTop()
                - contentElement.getTopShift() + content.getScrollTop();
        // Example: with top 230, bar height 24 and scroll 50, the bar goes at 206. With top 60 it
        // would go at 36, which is above the scroll of 50, so it goes at 60 and overlaps the
        // target.
        int barTop = top - getOffsetHeight();
        if (barTop < content.getScrollTop()) {
            barTop = top;
        }
        getElement().getStyle().setLeft(left, Style.Unit.PX);
        getElement().getStyle().setTop(barTop, Style.Unit.PX);
    }

    private void updateVisibility() {
        setVisible(infoBarVisible && target != null);
    }

    private static void updateToggle(Widget button, boolean enabled,
            boolean active) {
        // The boolean form adds or removes the class, so repeated updates never stack classes.
        button.setStyleName(CLASSNAME + "-disabled", !enabled);
        button.setStyleName(CLASSNAME + "-active", active);
    }

    private static String format(UnitValue value) {
        if (value == null || value.isUndefined()) {
            return "auto";
        }
        return value.toString();
    }

    /**
     * Letters are compass points; any vertical alignment other than top or bottom counts as
     * middle.
     */
    private static String verticalName(AlignmentInfo alignment) {
        if (alignment.isTop()) {
            return "n";
        } else if (alignment.isBottom()) {
            return "s";
        }
        return "m";
    }

    private static String horizontalName(AlignmentInfo alignment) {
        if (alignment.isLeft()) {
            return "w";
        } else if (alignment.isRight()) {
            return "e";
        }
        return "c";
    }
}
