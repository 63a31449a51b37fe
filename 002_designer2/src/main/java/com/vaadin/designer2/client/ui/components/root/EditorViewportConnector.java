/*
 * Client side of the editor viewport. It keeps the viewport's rulers in step with the size of its
 * child components, carries out server commands to center the paper, block backspace navigation
 * and interrupt a drag, and reports clicks outside the paper to the server. init registers the
 * snapping viewport, the client RPC and the click handler; onUnregister removes the resize,
 * keyboard and click handlers again.
 */
package com.vaadin.designer2.client.ui.components.root;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Node;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ConnectorHierarchyChangeEvent;
import com.vaadin.client.annotations.OnStateChange;
import com.vaadin.client.ui.customcomponent.CustomComponentConnector;
import com.vaadin.client.ui.dd.VDragAndDropManager;
import com.vaadin.client.ui.layout.ElementResizeEvent;
import com.vaadin.client.ui.layout.ElementResizeListener;
import com.vaadin.designer2.client.events.EditableTargetHandler;
import com.vaadin.designer2.client.ui.SnappingResolver;
import com.vaadin.designer2.server.EditorViewport;
import com.vaadin.shared.ui.Connect;

@Connect(EditorViewport.class)
public class EditorViewportConnector extends CustomComponentConnector {

	private static final long serialVersionUID = -1;
	private transient HandlerRegistration keyboardListener;
	/**
	 * One instance is shared by every child, so it can be removed and added again on each
	 * hierarchy change; any resize of a child rebuilds the rulers.
	 */
	private final transient ElementResizeListener paperResizeListener = new ElementResizeListener() {
		@Override
		public void onElementResize(ElementResizeEvent e) {
			getWidget().rebuildRulers();
		}
	};
	private transient HandlerRegistration clickListener;

	@Override
	public EditorViewportState getState() {
		return (EditorViewportState) super.getState();
	}

	@Override
	public VEditorViewport getWidget() {
		return (VEditorViewport) super.getWidget();
	}

	@Override
	public void onConnectorHierarchyChange(ConnectorHierarchyChangeEvent event) {
		super.onConnectorHierarchyChange(event);
		// Listeners are removed from all former children before being added to all current ones,
		// so a child present in both lists ends up with the listener attached again rather than
		// removed.
		for (ComponentConnector child : event.getOldChildren())
			getLayoutManager().removeElementResizeListener(child.getWidget().getElement(), paperResizeListener);

		for (ComponentConnector child : getChildComponents())
			getLayoutManager().addElementResizeListener(child.getWidget().getElement(), paperResizeListener);

		// With no children there is nothing to measure, so rulers are rebuilt only when at least
		// one child exists.
		if (!getChildComponents().isEmpty())
			getWidget().rebuildRulers();
	}

	@Override
	public void onUnregister() {
		getLayoutManager().removeElementResizeListener(getWidget().getPaperElement(), paperResizeListener);

		// The keyboard handler exists only after the server has called preventBackspaceNavigation,
		// hence the null check.
		if (keyboardListener != null) {
			keyboardListener.removeHandler();
			keyboardListener = null;
		}

		clickListener.removeHandler();
		clickListener = null;

		super.onUnregister();
	}

	@Override
	protected void init() {
		super.init();
		SnappingResolver snapping = SnappingResolver.get();
		// The viewport element is handed to the shared snapping resolver.
		snapping.setViewport(getWidget().getElement());

		registerRpc(EditorViewportClientRpc.class, new EditorViewportClientRpc() {
			@Override
			public void centerPaper() {
				getWidget().scrollToCenter();
			}

			@Override
			public void preventBackspaceNavigation() {
				// Repeated calls add no second handler; the first one stays until unregistration.
				if (keyboardListener == null) {
					keyboardListener = Event.addNativePreviewHandler(new BackspacePreventer());
				}
			}

			@Override
			public void cancelCurrentDrag() {
				VDragAndDropManager.get().interruptDrag();

			}
		});

		clickListener = getWidget().addDomHandler(new ClickListener(), ClickEvent.getType());
	}

	@OnStateChange("rulersVisible")
	private void onShowRulersChange() {
		getWidget().setRulersVisible(getState().rulersVisible);
	}

	private static class BackspacePreventer extends EditableTargetHandler implements Event.NativePreviewHandler {

		@Override
		public void onPreviewNativeEvent(Event.NativePreviewEvent event) {
			NativeEvent nativeEvent = event.getNativeEvent();
			// Any previewed event carrying the backspace key code is blocked unless it targets an
			// editable element, so text inputs keep backspace while the browser's back navigation
			// is suppressed.
			if (nativeEvent.getKeyCode() == KeyCodes.KEY_BACKSPACE && !isEditableTarget(nativeEvent)) {

				nativeEvent.stopPropagation();
				nativeEvent.preventDefault();
			}
		}

	}

	private class ClickListener implements ClickHandler {

		@Override
		public void onClick(ClickEvent event) {
			Node target = event.getNativeEvent().getEventTarget().cast();
			// Clicks on the paper or inside it are ignored; only clicks on the surrounding
			// viewport area reach the server.
			if (!getWidget().getPaperElement().isOrHasChild(target)) {
				getRpcProxy(EditorViewportServerRpc.class).click();
			}
		}

	}

}
