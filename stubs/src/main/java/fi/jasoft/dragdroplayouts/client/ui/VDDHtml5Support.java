/*
 * Stand-in for DragDropLayouts: drops of HTML5 drags that come from outside
 * the page (e.g. a snippet dragged from the IDE's palette).
 */
package fi.jasoft.dragdroplayouts.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JsArrayString;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.Timer;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ui.dd.VDragAndDropManager;
import com.vaadin.client.ui.dd.VDragEvent;
import com.vaadin.client.ui.dd.VDropHandler;
import com.vaadin.client.ui.dd.VHtml5DragEvent;
import com.vaadin.client.ui.dd.VTransferable;

/**
 * Turns the browser's HTML5 drag events on a layout into a Vaadin drag on
 * the layout's drop handler. The dropped text is put into the transferable
 * under its data type ({@code text/plain}, {@code Text}, {@code text/html}).
 */
public class VDDHtml5Support {

    private static final String[] ACCEPTED_TYPES = { "Text", "text/plain",
            "text/html", "Url" };

    private final VDDDropHandler dropHandler;
    private VDragEvent vaadinDragEvent;
    private Timer dragLeaveTimer;

    /**
     * Hooks the HTML5 drag events of the element to the drop handler.
     */
    public VDDHtml5Support(Element element, VDDDropHandler dropHandler) {
        this.dropHandler = dropHandler;
        hookHtml5Events(element);
    }

    private boolean isActive() {
        ComponentConnector connector = dropHandler.getConnector();
        return connector != null && connector.isEnabled();
    }

    private VDropHandler current() {
        return VDragAndDropManager.get().getCurrentDropHandler();
    }

    boolean html5DragEnter(VHtml5DragEvent event) {
        if (!isActive()) {
            return true;
        }
        try {
            cancelLeaveTimer();
            if (current() != dropHandler || vaadinDragEvent == null) {
                // Browser data has no layout as its source: the UI stands in
                // as the drag source, so the server sees a plain transferable.
                VTransferable transferable = new VTransferable();
                transferable.setDragSource(dropHandler.getConnector()
                        .getConnection().getUIConnector());
                vaadinDragEvent = VDragAndDropManager.get()
                        .startDrag(transferable, event, false);
                if (current() != dropHandler) {
                    VDragAndDropManager.get()
                            .setCurrentDropHandler(dropHandler);
                    dropHandler.dragEnter(vaadinDragEvent);
                }
            }
            event.preventDefault();
            event.stopPropagation();
            return false;
        } catch (Exception e) {
            GWT.reportUncaughtException(e);
            return true;
        }
    }

    boolean html5DragLeave(VHtml5DragEvent event) {
        if (!isActive()) {
            return true;
        }
        cancelLeaveTimer();
        // Leave also fires when the pointer moves onto a child element; the
        // drag ends only if no dragover follows.
        dragLeaveTimer = new Timer() {
            @Override
            public void run() {
                if (vaadinDragEvent != null && current() == dropHandler) {
                    VDragAndDropManager.get().interruptDrag();
                }
                vaadinDragEvent = null;
            }
        };
        dragLeaveTimer.schedule(350);
        event.preventDefault();
        event.stopPropagation();
        return false;
    }

    boolean html5DragOver(VHtml5DragEvent event) {
        if (!isActive()) {
            return true;
        }
        cancelLeaveTimer();
        if (vaadinDragEvent == null || current() != dropHandler) {
            html5DragEnter(event);
        }
        vaadinDragEvent.setCurrentGwtEvent(event);
        dropHandler.dragOver(vaadinDragEvent);
        try {
            event.setDropEffect("copy");
        } catch (Exception e) {
            // the drop effect is only a hint
        }
        event.preventDefault();
        event.stopPropagation();
        return false;
    }

    boolean html5DragDrop(VHtml5DragEvent event) {
        if (!isActive() || vaadinDragEvent == null) {
            return true;
        }
        cancelLeaveTimer();
        vaadinDragEvent.setCurrentGwtEvent(event);
        VTransferable transferable = vaadinDragEvent.getTransferable();
        JsArrayString types = event.getTypes();
        for (int i = 0; i < types.length(); i++) {
            String type = types.get(i);
            for (String accepted : ACCEPTED_TYPES) {
                if (accepted.equals(type)) {
                    String data = event.getDataAsText(type);
                    if (data != null) {
                        transferable.setData(type, data);
                    }
                }
            }
        }
        VDragAndDropManager.get().endDrag();
        vaadinDragEvent = null;
        event.preventDefault();
        event.stopPropagation();
        return false;
    }

    private void cancelLeaveTimer() {
        if (dragLeaveTimer != null) {
            dragLeaveTimer.cancel();
            dragLeaveTimer = null;
        }
    }

    private native void hookHtml5Events(Element el)
    /*-{
        var me = this;
        el.addEventListener("dragenter", $entry(function(ev) {
            return me.@fi.jasoft.dragdroplayouts.client.ui.VDDHtml5Support::html5DragEnter(Lcom/vaadin/client/ui/dd/VHtml5DragEvent;)(ev);
        }), false);
        el.addEventListener("dragleave", $entry(function(ev) {
            return me.@fi.jasoft.dragdroplayouts.client.ui.VDDHtml5Support::html5DragLeave(Lcom/vaadin/client/ui/dd/VHtml5DragEvent;)(ev);
        }), false);
        el.addEventListener("dragover", $entry(function(ev) {
            return me.@fi.jasoft.dragdroplayouts.client.ui.VDDHtml5Support::html5DragOver(Lcom/vaadin/client/ui/dd/VHtml5DragEvent;)(ev);
        }), false);
        el.addEventListener("drop", $entry(function(ev) {
            return me.@fi.jasoft.dragdroplayouts.client.ui.VDDHtml5Support::html5DragDrop(Lcom/vaadin/client/ui/dd/VHtml5DragEvent;)(ev);
        }), false);
    }-*/;
}
