/*
 * Moves the selected component inside an editable absolute layout with the arrow keys and batches
 * the resulting server updates. register adds a global native preview handler and unregister
 * removes it. Each plain arrow keydown shifts the selected widget's position on the client,
 * refreshes the info bar, cancels the pending timer and adds the connector to a set. An arrow
 * keyup restarts the timer. When the timer fires, every collected connector is sent to the layout
 * connector in one call and the set is emptied.
 */
package com.vaadin.designer2.client.ui.components.root;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Event.NativePreviewEvent;
import com.google.gwt.user.client.Event.NativePreviewHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.designer2.client.layouts.EditableAbsoluteLayoutConnector;
import com.vaadin.designer2.client.layouts.VEditableAbsoluteLayout;
import com.vaadin.designer2.client.layouts.VEditableAbsoluteLayout.AbsoluteLayoutPosition;
import com.vaadin.designer2.client.ui.VInfoBar;

import java.util.LinkedHashSet;
import java.util.Set;

public class ArrowKeyResolver {

	private HandlerRegistration handlerRegistration;
	private EditableAbsoluteLayoutConnector layoutConnector;
	private VEditableAbsoluteLayout layout;
	private Element targetALCanvas;
	/**
	 * Insertion-ordered and duplicate-free, so a widget nudged many times in one burst is sent
	 * once, in the order it was first moved.
	 */
	private Set<ComponentConnector> pendingUpdates = new LinkedHashSet<ComponentConnector>();
	/**
	 * Fires only after 333 ms with no new arrow keydown, because each keydown cancels it and each
	 * arrow keyup schedules it again.
	 */
	private Timer timer = new Timer() {
		@Override
		public void run() {
			layoutConnector.updatePositions(pendingUpdates);
			pendingUpdates.clear();
		}
	};

	public ArrowKeyResolver(EditableAbsoluteLayoutConnector layoutConnector) {
		this.layoutConnector = layoutConnector;
		layout = layoutConnector.getWidget();
		targetALCanvas = layout.getElement();
	}

	public void register() {
		handlerRegistration = Event.addNativePreviewHandler(new NativePreviewHandler() {

			// The first offset goes to the top and the second to the left, in the order addTopLeft
			// takes them. The new position string replaces the old one at once, while the server
			// learns of it only when the timer fires.
			private void update(ComponentConnector connector, int x, int y) {
				Widget widget = connector.getWidget();
				AbsoluteLayoutPosition widgetPosition = layout.getWidgetPosition(widget);
				String newPosition = widgetPosition.addTopLeft(x, y).toString();
				layout.setWidgetPosition(widget, newPosition);

				VInfoBar.getInstance().showRelativeTo(connector);

				cancelUpdateTimer();
				rememberToUpdateServerSide(connector);
			}

			@Override
			public void onPreviewNativeEvent(NativePreviewEvent event) {
				ComponentConnector selection = VPaper.getInstance().getSelectionModel()
						.getSelectedObject();
				if (null != selection) {
					Widget widget = selection.getWidget();
					Element el = widget.getElement();
					NativeEvent e = event.getNativeEvent();
					int typeInt = event.getTypeInt();
					// Only keydowns without Alt, Ctrl or Meta move anything, so arrow shortcuts
					// with those modifiers pass through untouched.
					if (typeInt == Event.ONKEYDOWN && !e.getAltKey() && !e.getCtrlKey() && !e.getMetaKey()) {
						// make sure the selected widget is inside the absolute
						// layout canvas and is not the canvas itself
						if (targetALCanvas.isOrHasChild(el) && !targetALCanvas.equals(el)) {
							int keyCode = e.getKeyCode();
							// Shift makes each press move 10 units instead of 1; for example,
							// Shift+Left calls handleWidget with offsets 0 and -10.
							int coefficient = e.getShiftKey() ? 10 : 1;
							switch (keyCode) {
							case KeyCodes.KEY_LEFT:
								handleWidget(event, selection, e, 0, -1 * coefficient);
								break;
							case KeyCodes.KEY_UP:
								handleWidget(event, selection, e, -1 * coefficient, 0);
								break;
							case KeyCodes.KEY_RIGHT:
								handleWidget(event, selection, e, 0, 1 * coefficient);
								break;
							case KeyCodes.KEY_DOWN:
								handleWidget(event, selection, e, 1 * coefficient, 0);
								break;
							default:
								break;
							}
						}
					} else if (typeInt == Event.ONKEYUP) {
						int keyCode = e.getKeyCode();
						// TODO Why not just scheduleUpdateToServer()
						if (keyCode == KeyCodes.KEY_UP || keyCode == KeyCodes.KEY_DOWN || keyCode == KeyCodes.KEY_LEFT
								|| keyCode == KeyCodes.KEY_RIGHT) {
							scheduleUpdateToServer();
						}
					}
				}
			}

			// Cancels both the preview and the native event after moving, so the page does not
			// scroll and no other handler sees the arrow key.
			public void handleWidget(NativePreviewEvent event, ComponentConnector conn, NativeEvent e, int x, int y) {
				update(conn, x, y);
				event.cancel();
				e.stopPropagation();
				e.preventDefault();
			}

		});

	}

	public void unregister() {
		handlerRegistration.removeHandler();
	}

	protected void cancelUpdateTimer() {
		timer.cancel();
	}

	protected void rememberToUpdateServerSide(ComponentConnector connector) {
		pendingUpdates.add(connector);
	}

	protected void scheduleUpdateToServer() {
		timer.schedule(333);
	}

}
