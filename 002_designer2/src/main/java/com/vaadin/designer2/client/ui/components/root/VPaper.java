/*
 * The canvas widget of the designer's editor: it keeps one selected component, draws nothing
 * itself but hosts a corner resize handle, and reports selections, key actions, size and scroll
 * position to the server through the PaperServerRpc handed in by init. A page-wide native preview
 * handler, registered in onLoad and removed in onUnload, turns mouse downs inside the paper into
 * selections and key downs into delete, copy, cut and paste calls. A mouse down on the handle
 * creates a PaperResize that follows the mouse until release. Scroll events of a parent
 * VEditorViewport are forwarded on the event bus at once but saved on the server only after a
 * pause. init must run before any of this, since eventBus and rpc are used without null checks.
 */
package com.vaadin.designer2.client.ui.components.root;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.ScrollEvent;
import com.google.gwt.event.dom.client.ScrollHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.SingleSelectionModel;
import com.google.web.bindery.event.shared.EventBus;
import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.Util;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.ui.VCustomComponent;
import com.vaadin.designer2.client.events.EditableTargetHandler;
import com.vaadin.designer2.client.events.PaperResizeEvent;
import com.vaadin.designer2.client.events.ScrollMoveEvent;
import com.vaadin.designer2.client.events.SelectionChangedEvent;

/**
 * The paper on which the design is drawn. Keeps the selected component, sends
 * selections, key actions, paper size and scroll position to the server and
 * fires the canvas events on its connector's event bus.
 */
public class VPaper extends VCustomComponent {

    private static final String CLASSNAME = "v-paper";

    /**
     * Delay before a scroll position is saved, so a scroll sends one call.
     */
    private static final int SCROLL_SAVE_DELAY = 300;

    /**
     * Set both in the constructor and in every onLoad, so it holds the paper created or attached
     * most recently.
     */
    private static VPaper instance;

    /**
     * @return the paper shown last
     */
    public static VPaper getInstance() {
        return instance;
    }

    /**
     * Mirrors the selected field: it holds the connector after a selection and is cleared for
     * null.
     */
    private final SingleSelectionModel<ComponentConnector> selectionModel = new SingleSelectionModel<>();

    private final com.google.gwt.user.client.Element resizeHandle = DOM
            .createDiv();

    private EventBus eventBus;
    private PaperServerRpc rpc;
    private ApplicationConnection connection;

    /**
     * The connector last passed to selectComponent; compared by identity to skip repeated
     * selections.
     */
    private ComponentConnector selected;
    /**
     * Registration of selectedStateHandler on the selected connector; it is removed before the
     * selection moves, so only one connector is ever watched.
     */
    private com.google.web.bindery.event.shared.HandlerRegistration selectedStateHandlerRegistration;
    private HandlerRegistration previewHandlerRegistration;
    private HandlerRegistration scrollHandlerRegistration;
    private VEditorViewport viewport;

    /**
     * Last scroll offsets seen by the scroll handler; the timer reads them when it fires, so the
     * saved position is the latest one.
     */
    private int scrollLeft;
    private int scrollTop;
    /**
     * Every scroll event reschedules this timer, and GWT's Timer.schedule cancels a pending run,
     * so the position is sent once the scrolling pauses: scrolls at 0, 100 and 200 ms give one
     * saveScrollPosition call at 500 ms.
     */
    private final Timer scrollSaveTimer = new Timer() {
        @Override
        public void run() {
            rpc.saveScrollPosition(scrollLeft, scrollTop);
        }
    };

    /**
     * Re-fires any state change of the selected component as a paper event, so listeners added
     * with addSelectedComponentStateChangeHandler follow whichever component is selected.
     */
    private final StateChangeEvent.StateChangeHandler selectedStateHandler = new StateChangeEvent.StateChangeHandler() {
        @Override
        public void onStateChanged(StateChangeEvent event) {
            fireEvent(new SelectedComponentStateChangeEvent());
        }
    };

    public VPaper() {
        instance = this;
        addStyleName(CLASSNAME);
        // Relative positioning makes the paper the reference box for absolutely positioned
        // children.
        getElement().getStyle().setPosition(Style.Position.RELATIVE);

        resizeHandle.setClassName(CLASSNAME + "-resize-handle");
        getElement().appendChild(resizeHandle);
        // Only mouse down is sunk on the handle; moves and the release are tracked by PaperResize
        // through native preview.
        Event.sinkEvents(resizeHandle, Event.ONMOUSEDOWN);
        Event.setEventListener(resizeHandle, new EventListener() {
            @Override
            public void onBrowserEvent(Event event) {
                if (event.getTypeInt() == Event.ONMOUSEDOWN
                        && event.getButton() == NativeEvent.BUTTON_LEFT) {
                    // Preventing the default stops text selection or a native drag from starting,
                    // and stopping propagation keeps ancestor listeners from seeing the press.
                    event.preventDefault();
                    event.stopPropagation();
                    // The new object registers itself as a preview handler in its constructor and
                    // stays alive through that registration until mouse up.
                    new PaperResize(event);
                }
            }
        });
    }

    /**
     * Wires the paper to its connector.
     */
    void init(EventBus eventBus, PaperServerRpc rpc,
            ApplicationConnection connection) {
        this.eventBus = eventBus;
        this.rpc = rpc;
        this.connection = connection;
    }

    public SingleSelectionModel<ComponentConnector> getSelectionModel() {
        return selectionModel;
    }

    /**
     * Selects the given component and tells the server about it.
     */
    public void selectComponent(ComponentConnector connector) {
        selectComponent(connector, true);
    }

    /**
     * Selects the given component on the canvas (handles, info bar...). With
     * {@code notifyServer} false the selection stays on the client, as while a
     * drag hovers a layout.
     *
     * @param connector
     *            the component to select, null for none
     */
    public void selectComponent(ComponentConnector connector,
            boolean notifyServer) {
        // Reselecting the same connector fires no event and adds no second state handler, but
        // still notifies the server below when asked to.
        if (connector != selected) {
            if (selectedStateHandlerRegistration != null) {
                selectedStateHandlerRegistration.removeHandler();
                selectedStateHandlerRegistration = null;
            }
            selected = connector;
            if (connector == null) {
                selectionModel.clear();
            } else {
                selectionModel.setSelected(connector, true);
                selectedStateHandlerRegistration = connector
                        .addStateChangeHandler(selectedStateHandler);
            }
            // Fired also for null, so listeners learn that the selection was cleared.
            eventBus.fireEvent(new SelectionChangedEvent(connector));
        }
        // A cleared selection is never sent; the server hears only of real components.
        if (notifyServer && connector != null) {
            rpc.select(connector);
        }
    }

    public HandlerRegistration addSelectedComponentStateChangeHandler(
            SelectedComponentStateChangeHandler handler) {
        return addHandler(handler, SelectedComponentStateChangeEvent.TYPE);
    }

    /**
     * Fires a paper resize on the event bus.
     */
    void firePaperResize() {
        eventBus.fireEvent(new PaperResizeEvent());
    }

    /**
     * Restores a saved scroll position of the viewport.
     */
    void setScrollPosition(int left, int top) {
        // Does nothing unless the paper is attached directly inside a VEditorViewport.
        if (viewport != null) {
            viewport.getContentElement().setScrollLeft(left);
            viewport.getContentElement().setScrollTop(top);
        }
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        instance = this;
        // A native preview handler sees every event on the page, which is why PaperPreviewHandler
        // checks the target before acting.
        previewHandlerRegistration = Event
                .addNativePreviewHandler(new PaperPreviewHandler());
        // Scroll tracking only works when the direct parent is the viewport; under any other
        // parent viewport stays null.
        if (getParent() instanceof VEditorViewport) {
            viewport = (VEditorViewport) getParent();
            scrollHandlerRegistration = viewport
                    .addScrollHandler(new ScrollHandler() {
                        @Override
                        public void onScroll(ScrollEvent event) {
                            Element content = viewport.getContentElement();
                            scrollLeft = content.getScrollLeft();
                            scrollTop = content.getScrollTop();
                            eventBus.fireEvent(
                                    new ScrollMoveEvent(scrollLeft, scrollTop));
                            scrollSaveTimer.schedule(SCROLL_SAVE_DELAY);
                        }
                    });
        }
    }

    @Override
    protected void onUnload() {
        // Relies on onLoad having registered the handler, as GWT calls onUnload only after onLoad.
        previewHandlerRegistration.removeHandler();
        if (scrollHandlerRegistration != null) {
            scrollHandlerRegistration.removeHandler();
            scrollHandlerRegistration = null;
        }
        viewport = null;
        super.onUnload();
    }

    /**
     * Dragging the corner handle sizes the paper; the new size is sent when
     * the mouse is released.
     */
    private class PaperResize implements Event.NativePreviewHandler {
        private final int startX;
        private final int startY;
        private final int startWidth;
        private final int startHeight;
        private final HandlerRegistration registration;

        /**
         * Captures the mouse position and the paper's rendered size at the press; every later size
         * is this start size plus the mouse offset.
         */
        PaperResize(NativeEvent start) {
            startX = start.getClientX();
            startY = start.getClientY();
            startWidth = getElement().getOffsetWidth();
            startHeight = getElement().getOffsetHeight();
            registration = Event.addNativePreviewHandler(this);
        }

        @Override
        public void onPreviewNativeEvent(Event.NativePreviewEvent event) {
            NativeEvent e = event.getNativeEvent();
            // Example: start width 400 and press at x 500; moving to x 450 gives 350, moving to x
            // 50 gives -50, which the clamp turns into 1.
            int width = Math.max(1, startWidth + e.getClientX() - startX);
            int height = Math.max(1, startHeight + e.getClientY() - startY);
            // During the drag the size is only applied on the client and broadcast; the server
            // hears of it just once, on release.
            if (event.getTypeInt() == Event.ONMOUSEMOVE) {
                getElement().getStyle().setWidth(width, Style.Unit.PX);
                getElement().getStyle().setHeight(height, Style.Unit.PX);
                Util.notifyParentOfSizeChange(VPaper.this, false);
                firePaperResize();
            } else if (event.getTypeInt() == Event.ONMOUSEUP) {
                // Removing the registration ends the drag, so later events reach other handlers
                // again.
                registration.removeHandler();
                rpc.widthChanged(width);
                rpc.heightChanged(height);
                rpc.resized();
            }
            // Every previewed event is cancelled while the drag runs, so PaperPreviewHandler's
            // isCanceled check skips selection during it.
            event.cancel();
            e.preventDefault();
        }
    }

    /**
     * Selects on mouse down, activates the editor and turns the delete, copy,
     * cut and paste keys into server calls.
     */
    private class PaperPreviewHandler extends EditableTargetHandler
            implements Event.NativePreviewHandler {

        @Override
        public void onPreviewNativeEvent(Event.NativePreviewEvent event) {
            NativeEvent nativeEvent = event.getNativeEvent();
            int type = event.getTypeInt();
            if (type == Event.ONMOUSEDOWN) {
                // Targets that are not elements, such as the window or a document, are ignored.
                if (!Element.is(nativeEvent.getEventTarget())) {
                    return;
                }
                Element target = Element.as(nativeEvent.getEventTarget());
                if (!getElement().isOrHasChild(target)) {
                    return;
                }
                // Activation is sent for any press inside the paper, including right-button
                // presses and presses on the handle, before those are filtered out below.
                rpc.activate();
                if (event.isCanceled() || GrabbingResolver.isActive()
                        || nativeEvent.getButton() != NativeEvent.BUTTON_LEFT
                        || resizeHandle.isOrHasChild(target)) {
                    return;
                }
                // Finds the connector of the nearest component element enclosing the target.
                ComponentConnector connector = Util.findPaintable(connection,
                        target);
                // Elements that belong to no component inside the paper
                // (handles, indicators) select nothing.
                if (connector != null && connector.getWidget() != VPaper.this
                        && isInside(connector.getWidget())) {
                    selectComponent(connector);
                }
            } else if (type == Event.ONKEYDOWN
                    && !isEditableTarget(nativeEvent)) {
                handleKey(nativeEvent);
            }
        }

        /**
         * Letter key codes are the uppercase ASCII codes, hence the comparisons with 'C', 'X' and
         * 'V'; Ctrl and Meta both count as the shortcut modifier.
         */
        private void handleKey(NativeEvent nativeEvent) {
            int keyCode = nativeEvent.getKeyCode();
            boolean shortcut = nativeEvent.getCtrlKey()
                    || nativeEvent.getMetaKey();
            if (keyCode == KeyCodes.KEY_DELETE
                    || keyCode == KeyCodes.KEY_BACKSPACE) {
                if (selected != null) {
                    // Delete and Backspace do nothing without a selection; with one, preventing
                    // the default keeps Backspace from navigating the page.
                    rpc.deleteSelectedComponent();
                    nativeEvent.preventDefault();
                }
            } else if (shortcut && keyCode == 'C') {
                // Copy, cut and paste are sent whether or not a component is selected; the server
                // side decides what they act on.
                rpc.copySelectedComponent();
            } else if (shortcut && keyCode == 'X') {
                rpc.cutSelectedComponent();
            } else if (shortcut && keyCode == 'V') {
                rpc.pasteFromClipboard();
            } else if (shortcut) {
                // The IDE has run its binding (undo, redo, save) already; a key left unhandled
                // here is handed back to it by the IDE's WebKit browser and would run again.
                nativeEvent.preventDefault();
            }
        }

        /**
         * Walks up the widget parents; true only when the paper itself is reached, so components
         * outside the paper are never selected from it.
         */
        private boolean isInside(Widget widget) {
            while (widget != null) {
                if (widget == VPaper.this) {
                    return true;
                }
                widget = widget.getParent();
            }
            return false;
        }
    }
}
