/*
 * Draws up to four anchor lines for one child of an absolute layout. Each line runs from a side of
 * the child to the same side of the layout and is labelled with the offset. The four Side objects
 * hold the offsets the server sent and the distances last drawn. updateSizingIndicators measures
 * the target and its layout against the paper and moves the lines; it runs on setVisible, on
 * setMovable and, after startMonitoring, on every AnimationEvent. Clicking a label of a movable
 * child moves that anchor to the opposite edge and sends all four offsets through the RPC.
 */
package com.vaadin.designer2.client.extensions;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.vaadin.client.ui.VAbsoluteLayout;
import com.vaadin.designer2.client.events.AnimationEvent;

/**
 * Anchor lines of a child of an absolute layout: for each side that has an
 * offset, a line from the child's edge to the layout's edge with the offset
 * written on it. One instance serves the whole client.
 */
public class VSizingIndicators {

    /**
     * Base class name; each line also gets CLASSNAME-<side>, and CLASSNAME-movable while movable.
     */
    private static final String CLASSNAME = "v-sizing-indicator";

    private static VSizingIndicators instance;

    /**
     * Created on the first call and shared afterwards; the private constructor leaves this as the
     * only way to get one.
     */
    public static VSizingIndicators getInstance() {
        if (instance == null) {
            instance = new VSizingIndicators();
        }
        return instance;
    }

    /**
     * The paper, which holds the indicator elements.
     */
    Element paperElement;

    private SizingIndicatorsServerRpc rpc;

    private final Side top = new Side("top");
    private final Side right = new Side("right");
    private final Side bottom = new Side("bottom");
    private final Side left = new Side("left");

    private Widget target;
    private boolean visible;
    private boolean movable;
    private Animator animator;
    private HandlerRegistration animationRegistration;

    /**
     * Field initializers have already built all four sides, so they can be paired here; swapAnchor
     * uses the pairs to move an anchor across.
     */
    private VSizingIndicators() {
        top.opposite = bottom;
        bottom.opposite = top;
        left.opposite = right;
        right.opposite = left;
    }

    public void setServerRpc(SizingIndicatorsServerRpc rpc) {
        this.rpc = rpc;
    }

    /**
     * Puts the indicator elements, hidden, into the paper element.
     */
    public void initAnchoringElements() {
        // paperElement must be set before this call, because the lines are appended to it; the
        // update that follows hides or shows them straight away.
        for (Side side : sides()) {
            paperElement.appendChild(side.line);
        }
        updateSizingIndicators();
    }

    public void startMonitoring(EventBus eventBus) {
        // Only the first call, or the first after detach, builds the animator and registers the
        // redraw handler; later calls reuse both, so no second handler is added.
        if (animator == null) {
            animator = new Animator(eventBus);
            animationRegistration = eventBus.addHandler(AnimationEvent.TYPE,
                    event -> updateSizingIndicators());
        }
        // Restarts an animator that stopMonitoring stopped, keeping the handler it already has.
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    public void stopMonitoring() {
        if (animator != null) {
            animator.stop();
        }
    }

    public void detach() {
        for (Side side : sides()) {
            side.line.removeFromParent();
        }
        // The registration and the animator are created and cleared together, so checking one is
        // enough; afterwards startMonitoring starts again from scratch.
        if (animationRegistration != null) {
            animationRegistration.removeHandler();
            animationRegistration = null;
            animator.stop();
            animator = null;
        }
    }

    public void showRelativeTo(Widget widget) {
        // Only records the target; the lines move on the next updateSizingIndicators, for example
        // the one an animation event triggers.
        target = widget;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        updateSizingIndicators();
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
        updateSizingIndicators();
    }

    /**
     * The offsets come as the server has them; -1 with no unit is a side the
     * component is not anchored to.
     */
    public void setTop(float value, Style.Unit unit) {
        // Updates only the label text and stored value; the line's visibility and position follow
        // on the next redraw.
        top.set(value, unit);
    }

    public void setRight(float value, Style.Unit unit) {
        right.set(value, unit);
    }

    public void setBottom(float value, Style.Unit unit) {
        bottom.set(value, unit);
    }

    public void setLeft(float value, Style.Unit unit) {
        left.set(value, unit);
    }

    /**
     * Draws the lines between the component and the edges of its absolute
     * layout.
     */
    public void updateSizingIndicators() {
        Element layout = getLayoutElement();
        // Showing needs visibility, a layout around the target and a paper element; otherwise the
        // loop below hides every line and the method returns before measuring.
        boolean show = visible && layout != null && paperElement != null;
        for (Side side : sides()) {
            side.line.getStyle().setProperty("display",
                    show && side.isAnchored() ? "" : "none");
            side.line.setClassName(CLASSNAME + " " + CLASSNAME + "-"
                    + side.name + (movable ? " " + CLASSNAME + "-movable" : ""));
        }
        if (!show) {
            return;
        }
        int originLeft = paperElement.getAbsoluteLeft();
        int originTop = paperElement.getAbsoluteTop();
        int wLeft = target.getAbsoluteLeft() - originLeft;
        int wTop = target.getAbsoluteTop() - originTop;
        int wRight = wLeft + target.getOffsetWidth();
        int wBottom = wTop + target.getOffsetHeight();
        int lLeft = layout.getAbsoluteLeft() - originLeft;
        int lTop = layout.getAbsoluteTop() - originTop;
        int lRight = lLeft + layout.getOffsetWidth();
        int lBottom = lTop + layout.getOffsetHeight();
        // Coordinates are relative to the paper, which holds the lines. Vertical lines run through
        // the child's horizontal centre and horizontal lines through its vertical centre. For a
        // child at x 100..200, y 50..80 in a layout at 20..420, 10..310: top line at (150,10), 40
        // high; bottom at (150,80), 230 high; left at (20,65), 80 wide; right at (200,65), 220
        // wide.
        int centerX = (wLeft + wRight) / 2;
        int centerY = (wTop + wBottom) / 2;

        top.place(centerX, lTop, 0, wTop - lTop);
        bottom.place(centerX, wBottom, 0, lBottom - wBottom);
        left.place(lLeft, centerY, wLeft - lLeft, 0);
        right.place(wRight, centerY, lRight - wRight, 0);
    }

    private Side[] sides() {
        return new Side[] { top, right, bottom, left };
    }

    /**
     * @return the element of the absolute layout around the component, or
     *         null if the component is not in one
     */
    private Element getLayoutElement() {
        if (target == null || !target.isAttached()
                || target.getParent() == null) {
            return null;
        }
        // The child's direct parent sits between it and the layout, so the layout is taken from
        // one level further up.
        Widget layout = target.getParent().getParent();
        return layout instanceof VAbsoluteLayout ? layout.getElement() : null;
    }

    /**
     * Clicking the label of an anchored side of a movable component anchors
     * it to the opposite edge instead, at the distance it is shown at.
     */
    private void swapAnchor(Side side) {
        Element layout = getLayoutElement();
        if (!movable || rpc == null || layout == null || !side.isAnchored()) {
            return;
        }
        // The opposite side's last drawn distance becomes its pixel anchor, so the child stays
        // where it is. With the right line drawn 220 px long, clicking the left label sets right
        // to 220px and clears left.
        int distance = side.opposite.distance;
        side.opposite.set(distance, Style.Unit.PX);
        side.set(-1, null);
        // All four sides are sent, in left, top, right, bottom order, with a null unit for each
        // unanchored side.
        rpc.setPosition(left.value, left.unitType(), top.value,
                top.unitType(), right.value, right.unitType(), bottom.value,
                bottom.unitType());
        updateSizingIndicators();
    }

    /**
     * One anchor line and its label.
     */
    private class Side {
        private final String name;
        private final Element line = DOM.createDiv();
        private final Element label = DOM.createSpan();
        private float value = -1;
        private Style.Unit unit;
        private Side opposite;
        /**
         * The pixel distance between the component and the layout edge, as
         * last drawn.
         */
        private int distance;

        Side(String name) {
            this.name = name;
            label.setClassName(CLASSNAME + "-label");
            line.appendChild(label);
            line.getStyle().setProperty("display", "none");
            // Clicks on the label call swapAnchor for this side. The label is inside the line, so
            // it can only be clicked while the line is shown.
            Event.sinkEvents(label, Event.ONCLICK);
            Event.setEventListener(label, event -> swapAnchor(this));
        }

        String unitType() {
            return unit == null ? null : unit.getType();
        }

        void set(float value, Style.Unit unit) {
            this.value = value;
            this.unit = unit;
            // The text is the float followed by the unit type, so set(10, PX) shows 10.0px; an
            // unanchored side gets an empty label.
            label.setInnerText(isAnchored() ? value + unit.getType() : "");
        }

        boolean isAnchored() {
            return value >= 0 && unit != null;
        }

        void place(int x, int y, int width, int height) {
            // Each line has either width 0 or height 0, so the larger value is its length, which
            // swapAnchor reads back. Both dimensions are rendered at least 1 px.
            distance = Math.max(width, height);
            Style style = line.getStyle();
            style.setLeft(x, Style.Unit.PX);
            style.setTop(y, Style.Unit.PX);
            style.setWidth(Math.max(width, 1), Style.Unit.PX);
            style.setHeight(Math.max(height, 1), Style.Unit.PX);
        }
    }
}
