/*
 * Keeps the extended component non-interactive: whenever its read-only state changes, the handler
 * forces the read-only flag back on in the shared state and, for a set of known widget types,
 * disables the widget itself. extend stores the target connector and subscribes one shared handler
 * to both the "readOnly" and "propertyReadOnly" properties, and onUnregister removes those same
 * two subscriptions. The handler reads the widget from that stored connector, so extend must run
 * before any state change arrives.
 */
package com.vaadin.designer2.client.extensions;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.ButtonBase;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.client.ui.VCheckBoxGroup;
import com.vaadin.client.ui.VComboBox;
import com.vaadin.client.ui.VListSelect;
import com.vaadin.client.ui.VRadioButtonGroup;
import com.vaadin.client.ui.VSlider;
import com.vaadin.client.ui.VTwinColSelect;
import com.vaadin.client.ui.VUpload;
import com.vaadin.designer2.server.extensions.InteractionPreventionExtension;
import com.vaadin.shared.AbstractFieldState;
import com.vaadin.shared.communication.SharedState;
import com.vaadin.shared.ui.Connect;
import com.vaadin.v7.shared.AbstractLegacyComponentState;

@Connect(InteractionPreventionExtension.class)
public class InteractionPreventionExtensionConnector extends AbstractExtensionConnector {

    /**
     * One handler instance is shared by both property subscriptions, so onUnregister can remove it
     * with the same reference.
     */
    private final StateChangeEvent.StateChangeHandler changeHandler = new StateChangeEvent.StateChangeHandler() {

        @Override
        public void onStateChanged(StateChangeEvent stateChangeEvent) {
            SharedState state = stateChangeEvent.getConnector().getState();
            // Three state families carry the flag under different field names; only the first
            // matching branch applies, and a state of any other type is left unchanged.
            if (state instanceof AbstractFieldState) {
                ((AbstractFieldState) state).readOnly = true;
            } else if (state instanceof com.vaadin.v7.shared.AbstractFieldState) {
                ((com.vaadin.v7.shared.AbstractFieldState) state).propertyReadOnly = true;
            } else if (state instanceof AbstractLegacyComponentState) {
                ((AbstractLegacyComponentState) state).readOnly = true;
            }
            // Widgets are matched by type and the first match wins; a target that is not a
            // component, or a widget of another type, gets no direct widget change.
            if (connector instanceof ComponentConnector) {
                Widget widget = ((ComponentConnector) connector).getWidget();
                if (widget instanceof TextBoxBase) {
                    // A deferred command runs after the current event loop finishes, so each
                    // widget change happens once this state change has been handled.
                    scheduleDeferred(() -> {
                        ((TextBoxBase) widget).setReadOnly(true);
                    });
                } else if (widget instanceof ButtonBase) {
                    scheduleDeferred(() -> {
                        ((ButtonBase) widget).setEnabled(false);
                    });
                } else if (widget instanceof VComboBox) {
                    scheduleDeferred(() -> {
                        VComboBox combo = (VComboBox) widget;
                        combo.tb.setReadOnly(true);
                        // The drop-down button has no read-only setting, so its pointer events are
                        // turned off to stop clicks from opening the popup while the text box is
                        // read-only.
                        Element button = combo.getSubPartElement("button");
                        disablePointerEvents(button);
                    });
                } else if (widget instanceof VCheckBoxGroup) {
                    scheduleDeferred(() -> {
                        ((VCheckBoxGroup) widget).setReadonly(true);
                    });
                } else if (widget instanceof VRadioButtonGroup) {
                    scheduleDeferred(() -> {
                        ((VRadioButtonGroup) widget).setReadonly(true);
                    });
                } else if (widget instanceof VUpload) {
                    scheduleDeferred(() -> {
                        VUpload upload = (VUpload) widget;
                        // Both the file input and the submit button are made unclickable through
                        // CSS, since no read-only call is used for this widget.
                        disablePointerEvents(upload.fu.getElement());
                        disablePointerEvents(upload.submitButton.getElement());
                    });
                } else if (widget instanceof VSlider) {
                    scheduleDeferred(() -> {
                        ((VSlider) widget).setReadOnly(true);
                    });
                } else if (widget instanceof VListSelect) {
                    scheduleDeferred(() -> {
                        VListSelect listSelect = (VListSelect) widget;
                        listSelect.setReadOnly(true);
                    });
                } else if (widget instanceof VTwinColSelect) {
                    scheduleDeferred(() -> {
                        VTwinColSelect twinColSelect = (VTwinColSelect) widget;
                        twinColSelect.setReadOnly(true);
                    });
                }
            }
        }

        private void scheduleDeferred(Scheduler.ScheduledCommand action) {
            Scheduler.get().scheduleDeferred(action);
        }

        // pointer-events: none makes the element ignore mouse input while it stays visible.
        private void disablePointerEvents(Element element) {
            element.getStyle().setProperty("pointer-events", "none");
        }
    };

    /**
     * Set in extend and used by both the handler and onUnregister; null until extend runs.
     */
    private ServerConnector connector;

    @Override
    public void onUnregister() {
        // Removal uses the same property names as extend and happens before the superclass tears
        // down the extension.
        connector.removeStateChangeHandler("readOnly", changeHandler);
        connector.removeStateChangeHandler("propertyReadOnly", changeHandler);
        super.onUnregister();
    }

    @Override
    protected void extend(ServerConnector serverConnector) {
        this.connector = serverConnector;
        connector.addStateChangeHandler("readOnly", changeHandler);
        connector.addStateChangeHandler("propertyReadOnly", changeHandler);
    }
}
