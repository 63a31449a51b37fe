package com.vaadin.designer2.client.ui.components.root;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.BodyElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.DOM;
import com.vaadin.client.ui.VOverlay;

/**
 * Replaces the mouse cursor inside the target with a hand image drawn by a div that follows the
 * pointer.
 */
class MouseCursorAssistance {

	/**
	 * No-argument constructor, used by GWT.create; it always creates the cursor element.
	 */
	public MouseCursorAssistance() {
		this(true);
	}

	/**
	 * With false no cursor element is created.
	 */
	MouseCursorAssistance(boolean createCursorElement) {
		if (createCursorElement) {
			cursorElem = DOM.createDiv();
			cursorElemStyle = cursorElem.getStyle();
			cursorElemStyle.setWidth(16.0, Style.Unit.PX);
			cursorElemStyle.setHeight(16.0, Style.Unit.PX);
			// Fixed positioning makes the element's left and top match the client coordinates
			// passed to update.
			cursorElemStyle.setPosition(Style.Position.FIXED);
			// Keeps the fake cursor above overlays.
			cursorElemStyle.setZIndex(VOverlay.Z_INDEX + 1);
			cursorElemStyle.setBackgroundColor("transparent");
			// The div never receives mouse events, so they still reach the element under the
			// pointer.
			setPointerEvents(cursorElemStyle, "none");
		}
	}

	private native void setPointerEvents(Style style, String pointerEvents)
	/*-{
		style.pointerEvents = pointerEvents;
	}-*/;

	private static final String CURSOR_IMG_ID = "vaadin-designer-mouse-cursor";

	private static final String CURSORS_BASE_URL = GWT.getModuleBaseForStaticFiles() + "designer/img/mouse_cursor/";
	private static final String GRAB_CURSOR = "url('" + CURSORS_BASE_URL + "grab.png')";
	private static final String GRABBING_CURSOR = "url('" + CURSORS_BASE_URL + "grabbing.png')";

	private final BodyElement body = Document.get().getBody();

	private Element target;

	/**
	 * Used to compose cursor image
	 */
	private Element cursorElem;
	/**
	 * Reference to style of {@link #cursorElem} for better performance
	 */
	private Style cursorElemStyle;
	/**
	 * {@code true}, if {@link #cursorElem} is attached to DOM and should be moved
	 * together with cursor
	 */
	private boolean displayFakeCursor = false;

	protected Element getTarget() {
		return target;
	}

	public void setTarget(Element target) {
		this.target = target;
	}

	/**
	 * Updates position of custom mouse cursor, must be called from
	 * {@link com.google.gwt.event.dom.client.MouseMoveEvent}.
	 */
	public void update(int clientX, int clientY) {
		// The image's top-left corner sits at the pointer position.
		cursorElemStyle.setLeft(clientX, Style.Unit.PX);
		cursorElemStyle.setTop(clientY, Style.Unit.PX);
	}

	/**
	 * Detach must precede enableCursor, which only removes the class once the flag is false.
	 */
	protected void clearCursor() {
		detachCursorElement();
		enableCursor();
	}

	/**
	 * Attach must precede disableMouseCursor, which only adds the class once the flag is true.
	 */
	protected void makeCursorGrabbingHand() {
		attachCursorElement();
		disableMouseCursor();
		cursorElemStyle.setBackgroundImage(GRABBING_CURSOR);
	}

	protected void makeCursorGrabHand() {
		attachCursorElement();
		disableMouseCursor();
		cursorElemStyle.setBackgroundImage(GRAB_CURSOR);
	}

	/**
	 * Idempotent: the flag keeps the div from being appended twice.
	 */
	private void attachCursorElement() {
		if (!displayFakeCursor) {
			body.appendChild(cursorElem);
			displayFakeCursor = true;
		}
	}

	private void detachCursorElement() {
		if (displayFakeCursor) {
			body.removeChild(cursorElem);
			displayFakeCursor = false;
		}
	}

	/**
	 * Globally hides default mouse cursor in dragging area, if enabled.
	 */
	private void disableMouseCursor() {
		if (displayFakeCursor) {
			target.addClassName(HIDE_MOUSE_CURSOR);
		}
	}

	/**
	 * Globally enabled mouse cursor in dragging area, if enabled.
	 */
	private void enableCursor() {
		if (!displayFakeCursor) {
			target.removeClassName(HIDE_MOUSE_CURSOR);
		}
	}

	/**
	 * CSS class put on the target to hide the real cursor while the fake one is shown.
	 */
	private static final String HIDE_MOUSE_CURSOR = "hideMouseCursor";
}
