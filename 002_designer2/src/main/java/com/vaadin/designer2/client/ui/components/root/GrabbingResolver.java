/*
 * Lets the user pan by dragging with the mouse while holding the spacebar, reporting each mouse
 * step to the subclass as a delta. register adds one preview handler to the shared spacebar-aware
 * handler, and the spacebar state is read back from that shared handler. A mousedown with space
 * held swallows the press, shows a grabbing-hand cursor and starts the grab. Each following
 * mousemove passes the distance since the last position to onGrabMove and interrupts any
 * drag-and-drop. Mouseup ends the movement and restores the open hand or the normal cursor,
 * depending on the spacebar.
 */
package com.vaadin.designer2.client.ui.components.root;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.Event;
import com.vaadin.client.ui.dd.VDragAndDropManager;
import com.vaadin.designer2.client.events.EditableTargetHandler;
import com.vaadin.designer2.client.events.SpacebarAwareNativePreviewHandler;

/**
 * Helper class that allows dragging of children of a designated element using
 * the mouse while the spacebar is pressed.
 */
public abstract class GrabbingResolver {

	/**
	 * Static, so it is shared by all resolvers; it is set on a space-held mousedown and cleared
	 * only when the following click is handled.
	 */
	private static boolean grabbing = false;

	/**
	 * False by default, so only the target element itself counts until grabChildren(true) is
	 * called.
	 */
	private boolean grabChildren;

	private Element target;

	/**
	 * Created once so that unregister removes the same instance register added.
	 */
	private final SpacebarAwareNativePreviewHandler.EventHandler previewHandler;

	/**
	 * Creates a new grabbing resolver.
	 * 
	 * @param target
	 *            the element to grab from
	 */
	public GrabbingResolver(Element target) {
		this.target = target;
		previewHandler = new GrabPreviewHandler();
	}

	public static boolean isActive() {
		return grabbing;
	}

	/**
	 * Sets whether to grab the element itself or its children.
	 * 
	 * @param grabChildren
	 *            if true then the children are grabbed, if false then the
	 *            element itself is grabbed
	 */
	public void grabChildren(boolean grabChildren) {
		this.grabChildren = grabChildren;
	}

	/**
	 * Enables the functionality.
	 */
	public void register() {
		SpacebarAwareNativePreviewHandler.get().register(previewHandler);
	}

	/**
	 * Disables the functionality.
	 */
	public void unregister() {
		SpacebarAwareNativePreviewHandler.get().unregister(previewHandler);
	}

	/**
	 * Called when the mouse is moved while grabbing is active.
	 * 
	 * @param deltaX
	 *            the horizontal movement
	 * @param deltaY
	 *            the vertical movement
	 */
	protected abstract void onGrabMove(int deltaX, int deltaY);

	/**
	 * With grabChildren, the target or any descendant matches; otherwise only the target element
	 * itself.
	 */
	boolean isCorrectTarget(Element eTarget) {
		if (grabChildren) {
			return target.isOrHasChild(eTarget);
		} else {
			return target.equals(eTarget);
		}
	}

	private final class GrabPreviewHandler extends EditableTargetHandler
			implements SpacebarAwareNativePreviewHandler.EventHandler {
		/**
		 * Used to display the cursor during grabbing
		 */
		private final MouseCursorAssistance mouseAssistance = GWT.create(MouseCursorAssistance.class);

		private boolean mousePressed;
		private boolean spacebarDownBeforeMouseDown;

		/**
		 * Last pointer position, reset after each move so deltas are steps, not totals: a press at
		 * x 100 followed by moves to 105 and 108 reports 5 and then 3.
		 */
		private int startX;
		private int startY;

		GrabPreviewHandler() {
			mouseAssistance.setTarget(target);
		}

		@Override
		public void handleEvent(Event.NativePreviewEvent event) {
			NativeEvent nativeEvent = event.getNativeEvent();
			String type = nativeEvent.getType();
			if ("mousedown".equals(type)) {
				handleMouseDown(event);
			} else if ("mousemove".equals(type)) {
				handleMouseMove(nativeEvent);
			} else if ("mouseup".equals(type)) {
				handleMouseUp(nativeEvent);
			} else if ("click".equals(type)) {
				handleMouseClick(event);
			} else if ("keydown".equals(type) || "keypress".equals(type)) {
				if (nativeEvent.getKeyCode() == KeyCodes.KEY_SPACE) {
					handleSpaceDown(nativeEvent);
				}
			} else if ("keyup".equals(type)) {
				if (nativeEvent.getKeyCode() == KeyCodes.KEY_SPACE) {
					handleSpaceUp(nativeEvent);
				}
			}
		}

		private void cancelEvent(Event.NativePreviewEvent event, NativeEvent nativeEvent) {
			event.cancel();
			preventEvent(nativeEvent);
		}

		private void handleMouseClick(Event.NativePreviewEvent event) {
			NativeEvent nativeEvent = event.getNativeEvent();
			Element target = nativeEvent.getEventTarget().cast();
			// The click that ends a spacebar grab on the target is swallowed so it does not act as
			// an ordinary click.
			if (spacebarDownBeforeMouseDown && isCorrectTarget(target)) {
				cancelEvent(event, nativeEvent);
			}
			mousePressed = false;
			grabbing = false;
		}

		private void handleMouseDown(Event.NativePreviewEvent event) {
			NativeEvent nativeEvent = event.getNativeEvent();
			Element target = nativeEvent.getEventTarget().cast();
			// Only a press on the target records the start point and allows movement.
			if (isCorrectTarget(target)) {
				mousePressed = true;
				startX = nativeEvent.getClientX();
				startY = nativeEvent.getClientY();
			}
			// The spacebar state is sampled at press time; pressing or releasing space mid-drag
			// does not change whether this drag pans.
			spacebarDownBeforeMouseDown = isSpacebarDepressed();
			if (spacebarDownBeforeMouseDown) {
				// Event is consumed, so we might miss an important mouseup
				mouseAssistance.makeCursorGrabbingHand();
				cancelEvent(event, nativeEvent);
				grabbing = true;
			}
		}

		private void handleMouseMove(NativeEvent nativeEvent) {
			int clientX = nativeEvent.getClientX();
			int clientY = nativeEvent.getClientY();
			// The fake cursor follows the pointer on every move, even when no grab is in progress.
			mouseAssistance.update(clientX, clientY);
			if (spacebarDownBeforeMouseDown && mousePressed && isCorrectTarget(target)) {
				int deltaX = clientX - startX;
				int deltaY = clientY - startY;
				onGrabMove(deltaX, deltaY);
				// Any drag-and-drop started by the same press is interrupted so that only panning
				// happens.
				VDragAndDropManager.get().interruptDrag();
				startX = clientX;
				startY = clientY;
				preventEvent(nativeEvent);
			}
		}

		private void handleMouseUp(NativeEvent nativeEvent) {
			Element target = nativeEvent.getEventTarget().cast();
			if (spacebarDownBeforeMouseDown && isCorrectTarget(target)) {
				preventEvent(nativeEvent);
			}
			// If space is still held, the open hand is shown again, ready for another grab;
			// otherwise the normal cursor returns.
			if (!isSpacebarDepressed()) {
				mouseAssistance.clearCursor();
			} else {
				mouseAssistance.makeCursorGrabHand();
			}
			mousePressed = false;
			spacebarDownBeforeMouseDown = false;
		}

		private void handleSpaceDown(NativeEvent event) {
			// Space typed into an editable element is left alone so text entry keeps working;
			// elsewhere its default, such as page scrolling, is blocked.
			if (!isEditableTarget(event)) {
				preventEvent(event);
				// The open-hand cursor is set only when the shared handler reports the key as just
				// pressed.
				if (isSpacebarJustDepressed()) {
					mouseAssistance.makeCursorGrabHand();
				}
			}
		}

		private void handleSpaceUp(NativeEvent event) {
			if (!isEditableTarget(event)) {
				preventEvent(event);
				// While the mouse is still pressed the cursor is kept; mouseup settles it later.
				if (!mousePressed)
					mouseAssistance.clearCursor();
			}
		}

		private void preventEvent(NativeEvent event) {
			event.preventDefault();
			event.stopPropagation();
		}

		private boolean isSpacebarJustDepressed() {
			return SpacebarAwareNativePreviewHandler.get().isSpacebarJustDepressed();
		}

		private boolean isSpacebarDepressed() {
			return SpacebarAwareNativePreviewHandler.get().isSpacebarDepressed();
		}

	}
}
