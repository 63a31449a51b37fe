/*
 * Immutable GWT event carrying horizontal and vertical scroll offsets as integers, delivered to
 * ScrollMoveHandler.onScrollMove for handlers registered under the static TYPE key.
 */
package com.vaadin.designer2.client.events;

import com.google.gwt.event.shared.GwtEvent;

public class ScrollMoveEvent extends GwtEvent<ScrollMoveHandler> {

    public static final Type<ScrollMoveHandler> TYPE = new Type<>();

    private final int scrollLeft;
    private final int scrollTop;

    /**
     * Horizontal offset comes first, then vertical; both are stored as given, with no range
     * checks.
     */
    public ScrollMoveEvent(int scrollLeft, int scrollTop) {
        this.scrollLeft = scrollLeft;
        this.scrollTop = scrollTop;
    }

    @Override
    public Type<ScrollMoveHandler> getAssociatedType() {
        return TYPE;
    }

    public int getScrollLeft() {
        return scrollLeft;
    }

    public int getScrollTop() {
        return scrollTop;
    }

    @Override
    protected void dispatch(final ScrollMoveHandler handler) {
        handler.onScrollMove(this);
    }

}
