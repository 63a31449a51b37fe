/*
 * Builds a relatively positioned box that holds two ruler strips and a content div, and places the
 * paper widget inside the content div. Scrolling of the content realigns the ruler scales and is
 * re-fired as this widget's ScrollEvent. A grab resolver, registered while the widget is loaded,
 * scrolls the content against the mouse movement. Showing the rulers shifts the content right and
 * down by the ruler thickness, which getLeftShift and getTopShift report to ShiftedRectangle users
 * such as the info bar. Ruler labels are rebuilt from the paper's offset size when asked.
 */
package com.vaadin.designer2.client.ui.components.root;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.HasScrollHandlers;
import com.google.gwt.event.dom.client.ScrollEvent;
import com.google.gwt.event.dom.client.ScrollHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ui.VCustomComponent;
import com.vaadin.designer2.client.ui.ShiftedRectangle;

/**
 * The scrollable area around the paper. Draws the rulers along its top and
 * left edges, centers the paper on request and lets the user pan the paper by
 * dragging with the spacebar held down.
 */
public class VEditorViewport extends VCustomComponent
        implements ShiftedRectangle, HasScrollHandlers {

    private static final String CLASSNAME = "v-editor-viewport";

    /**
     * Thickness of a ruler, which is also how far the content is shifted
     * while the rulers are shown.
     */
    private static final int RULER_SIZE = 20;

    /**
     * A labelled tick is drawn every this many pixels of the paper.
     */
    private static final int RULER_LABEL_STEP = 100;

    /**
     * Uses the older user.client Element type because getContainerElement must return that type.
     */
    private final com.google.gwt.user.client.Element content = DOM
            .createDiv();
    private final Element horizontalRuler = DOM.createDiv();
    private final Element verticalRuler = DOM.createDiv();
    /**
     * The scales slide inside their rulers to follow the paper, and they hold the label divs.
     */
    private final Element horizontalScale = DOM.createDiv();
    private final Element verticalScale = DOM.createDiv();

    /**
     * Drives both the rulers' display and the content shift returned by the getters.
     */
    private boolean rulersVisible;

    /**
     * Pans the content by the mouse movement while the spacebar is held.
     */
    private final GrabbingResolver grabbingResolver;

    public VEditorViewport() {
        addStyleName(CLASSNAME);
        Style style = getElement().getStyle();
        style.setPosition(Style.Position.RELATIVE);
        style.setOverflow(Style.Overflow.HIDDEN);

        horizontalRuler.setClassName(CLASSNAME + "-ruler-h");
        verticalRuler.setClassName(CLASSNAME + "-ruler-v");
        horizontalScale.setClassName(CLASSNAME + "-scale-h");
        verticalScale.setClassName(CLASSNAME + "-scale-v");
        horizontalRuler.appendChild(horizontalScale);
        verticalRuler.appendChild(verticalScale);
        content.setClassName(CLASSNAME + "-content");
        getElement().appendChild(horizontalRuler);
        getElement().appendChild(verticalRuler);
        getElement().appendChild(content);

        // Scroll events do not bubble, so they are caught on the scrolling
        // element itself and fired as this widget's own.
        Event.sinkEvents(content, Event.ONSCROLL);
        // Ruler offsets are refreshed before the event is re-fired, so scroll handlers see rulers
        // that are already aligned.
        Event.setEventListener(content, event -> {
            if (event.getTypeInt() == Event.ONSCROLL) {
                updateRulerOffsets();
                DomEvent.fireNativeEvent(event, VEditorViewport.this, content);
            }
        });

        // Example: a drag of deltaX 30 from scrollLeft 200 sets 170, showing content further left.
        grabbingResolver = new GrabbingResolver(content) {
            @Override
            protected void onGrabMove(int deltaX, int deltaY) {
                // The content moves with the hand, so the scroll goes the
                // other way.
                content.setScrollLeft(content.getScrollLeft() - deltaX);
                content.setScrollTop(content.getScrollTop() - deltaY);
            }
        };
        grabbingResolver.grabChildren(true);

        // Starts with the rulers hidden, which also puts the content's top and left at 0.
        setRulersVisible(false);
    }

    @Override
    protected com.google.gwt.user.client.Element getContainerElement() {
        // The paper goes into the scrolling content, not next to the rulers.
        return content;
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // register and unregister pair with load and unload, so each attachment registers the
        // resolver exactly once.
        grabbingResolver.register();
    }

    @Override
    protected void onUnload() {
        grabbingResolver.unregister();
        super.onUnload();
    }

    @Override
    public HandlerRegistration addScrollHandler(ScrollHandler handler) {
        // Scroll events reach these handlers through the re-firing in the content listener.
        return addHandler(handler, ScrollEvent.getType());
    }

    /**
     * @return the element of the paper, or null while there is none
     */
    public Element getPaperElement() {
        // The paper is this custom component's single child widget.
        Widget paper = getWidget();
        return paper == null ? null : paper.getElement();
    }

    @Override
    public Element getContentElement() {
        return content;
    }

    @Override
    public int getLeftShift() {
        // Both shifts equal the ruler thickness: 20 while the rulers show, otherwise 0.
        return rulersVisible ? RULER_SIZE : 0;
    }

    @Override
    public int getTopShift() {
        return rulersVisible ? RULER_SIZE : 0;
    }

    /**
     * Scrolls so that the middle of the paper is in the middle of the view.
     */
    public void scrollToCenter() {
        // Example: a scroll width of 1600 and a client width of 1000 give scrollLeft 300, hiding
        // 300 on each side. Content no wider than the view gives 0 or less, which the browser
        // clamps to 0.
        content.setScrollLeft(
                (content.getScrollWidth() - content.getClientWidth()) / 2);
        content.setScrollTop(
                (content.getScrollHeight() - content.getClientHeight()) / 2);
    }

    public void setRulersVisible(boolean visible) {
        rulersVisible = visible;
        // An empty display value falls back to the stylesheet's value.
        String display = visible ? "" : "none";
        horizontalRuler.getStyle().setProperty("display", display);
        verticalRuler.getStyle().setProperty("display", display);
        // The flag is set first so these getters return the new shift.
        content.getStyle().setTop(getTopShift(), Style.Unit.PX);
        content.getStyle().setLeft(getLeftShift(), Style.Unit.PX);
        if (visible) {
            // Hidden rulers are not rebuilt; showing them again rebuilds them for the current
            // paper size.
            rebuildRulers();
        }
    }

    /**
     * Redraws the ruler labels for the current paper size. The zero of each
     * ruler is at the paper's top left corner.
     */
    public void rebuildRulers() {
        Element paper = getPaperElement();
        if (!rulersVisible || paper == null) {
            return;
        }
        fillScale(horizontalScale, paper.getOffsetWidth(), true);
        fillScale(verticalScale, paper.getOffsetHeight(), false);
        updateRulerOffsets();
    }

    private void fillScale(Element scale, int length, boolean horizontal) {
        // Old labels are removed so a rebuild doesn't pile them up.
        scale.removeAllChildren();
        if (horizontal) {
            // The scale is given the paper's length so it spans exactly the paper.
            scale.getStyle().setWidth(length, Style.Unit.PX);
        } else {
            scale.getStyle().setHeight(length, Style.Unit.PX);
        }
        // Labels go at 0, 100, 200 and so on up to the length inclusive: a 350-pixel paper gets 0
        // to 300, and a 400-pixel one also gets 400. A zero length still yields the 0 label.
        for (int position = 0; position <= length; position += RULER_LABEL_STEP) {
            Element label = DOM.createDiv();
            label.setClassName(CLASSNAME + "-ruler-label");
            label.setInnerText(String.valueOf(position));
            if (horizontal) {
                label.getStyle().setLeft(position, Style.Unit.PX);
            } else {
                label.getStyle().setTop(position, Style.Unit.PX);
            }
            scale.appendChild(label);
        }
    }

    /**
     * Keeps the ruler zero at the paper corner while the content scrolls.
     */
    private void updateRulerOffsets() {
        Element paper = getPaperElement();
        if (!rulersVisible || paper == null) {
            return;
        }
        // Absolute positions already reflect the scroll, so no scroll term is added. Example: a
        // paper 60 pixels into the content, scrolled by 100, gives -40, which moves the scale 40
        // to the left.
        int left = paper.getAbsoluteLeft() - content.getAbsoluteLeft();
        int top = paper.getAbsoluteTop() - content.getAbsoluteTop();
        horizontalScale.getStyle().setLeft(left, Style.Unit.PX);
        verticalScale.getStyle().setTop(top, Style.Unit.PX);
    }
}
