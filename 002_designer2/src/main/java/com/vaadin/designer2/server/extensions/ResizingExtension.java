/*
 * Keeps the client-side resize handles in step with the selection and applies the results of a
 * resize. A selection listener, added on attach and removed on detach, refreshes the shared state
 * with the selected component's width and height, whether it sits in an AbsoluteLayout, and its
 * four offsets. The RPC registered in extend receives the final size or position and, through
 * AbstractResizingRpc, writes it to the design model against the same selected component. Both
 * paths resolve services and components through the designer UI's context path, so the extension
 * must be attached to a designer UI.
 */
package com.vaadin.designer2.server.extensions;

import com.vaadin.designer2.client.extensions.ResizingExtensionServerRpc;
import com.vaadin.designer2.client.extensions.ResizingExtensionState;
import com.vaadin.designer2.client.util.UnitValue;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.server.Paper;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.services.SelectionService;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.server.AbstractExtension;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Component;

/**
 * Server side of the resize handles around the selected component. It gives the client the
 * selected component's size and, in an absolute layout, its offsets, and applies the size or
 * position that the client sends when a resize ends.
 */
public class ResizingExtension extends AbstractExtension {

    /**
     * The update goes through UI.access so it runs with this UI's session locked. While the
     * extension is detached there is no UI, so the change is skipped.
     */
    private final transient SelectionService.SelectionListener selectionListener = new SelectionService.SelectionListener() {
        @Override
        public void onSelectionChange(final SelectionService.SelectionEvent event) {
            if (isAttached()) {
                getUI().access(new Runnable() {
                    @Override
                    public void run() {
                        updateState();
                    }
                });
            }
        }

        @Override
        public void onSelectionAboutToChange(SelectionService.SelectionEvent event) {
        }
    };

    public void extend(Paper target) {
        super.extend(target);
        registerRpc(new ResizingExtensionServerRpcImpl(), ResizingExtensionServerRpc.class);
    }

    @Override
    public void attach() {
        super.attach();
        ServiceFactory.getService(getContextPath(), SelectionService.class)
                .addSelectionListener(selectionListener);
    }

    @Override
    public void detach() {
        // When the context path has no service provider, the listener is not removed, since no
        // SelectionService can be looked up.
        if (ServiceFactory.isProviderAvailable(getContextPath())) {
            ServiceFactory.getService(getContextPath(), SelectionService.class)
                    .removeSelectionListener(selectionListener);
        }
        super.detach();
    }

    @Override
    protected ResizingExtensionState getState() {
        return (ResizingExtensionState) super.getState();
    }

    private String getContextPath() {
        return ((AbstractDesignerUI) getUI()).getContextPath();
    }

    /**
     * The selected component shown in this UI, or null.
     */
    private Component getActiveComponent() {
        // The selection holds a model id; the designer UI maps it to the component it shows, which
        // is what the handles measure.
        SelectionService.Selection<DesignModel.DesignComponentId> selection = ServiceFactory
                .getService(getContextPath(), SelectionService.class).getSelection();
        if (selection == null) {
            return null;
        }
        return ((AbstractDesignerUI) getUI()).getComponent(selection.get());
    }

    private void updateState() {
        Component component = getActiveComponent();
        // Without an attached component the previous state is kept as is, so the handles still
        // hold the last values sent.
        if (component == null || !component.isAttached()) {
            return;
        }
        getState().originalWidth = toUnitValue(component.getWidth(),
                component.getWidthUnits());
        getState().originalHeight = toUnitValue(component.getHeight(),
                component.getHeightUnits());
        getState().movable = component.getParent() instanceof AbsoluteLayout;
        // Outside an AbsoluteLayout a fresh position is read, so the four offsets are rewritten
        // from it rather than left over from an earlier selection in an absolute layout.
        AbsoluteLayout.ComponentPosition position = getState().movable
                ? ((AbsoluteLayout) component.getParent()).getPosition(component)
                : new AbsoluteLayout().new ComponentPosition();
        getState().originalLeft = toUnitValue(position.getLeftValue(),
                position.getLeftUnits());
        getState().originalRight = toUnitValue(position.getRightValue(),
                position.getRightUnits());
        getState().originalTop = toUnitValue(position.getTopValue(),
                position.getTopUnits());
        getState().originalBottom = toUnitValue(position.getBottomValue(),
                position.getBottomUnits());
    }

    /**
     * An unset or negative (undefined) size gives an undefined value.
     */
    private static UnitValue toUnitValue(Float value, Sizeable.Unit unit) {
        // Example: a width of -1 gives an empty UnitValue, while 120 in pixels gives 120 with unit
        // "px".
        if (value == null || value < 0) {
            return new UnitValue();
        }
        return new UnitValue(value, unit.getSymbol());
    }

    /**
     * A missing side maps to a null unit and a value of 0, and setPosition in AbstractResizingRpc
     * leaves such a side unset.
     */
    private static String getUnit(UnitValue value) {
        return value == null ? null : value.getUnit();
    }

    private static float getValue(UnitValue value) {
        return value == null ? 0 : value.getValue();
    }

    /**
     * Applies the final size or position of a resize to the selected component.
     */
    private class ResizingExtensionServerRpcImpl extends AbstractResizingRpc
            implements ResizingExtensionServerRpc {

        @Override
        protected Component getSelectedVaadinComponent() {
            return getActiveComponent();
        }

        @Override
        public void updateActiveComponentHeight(UnitValue height) {
            updateActiveComponentHeight(height.getValue(), height.getUnit());
        }

        @Override
        public void updateActiveComponentWidth(UnitValue width) {
            updateActiveComponentWidth(width.getValue(), width.getUnit());
        }

        @Override
        public void updateActiveComponentSize(UnitValue width, UnitValue height) {
            // Width and height go in one setProperties call, so a two-axis resize becomes one
            // model operation, unlike the single-axis updates.
            setProperties(Properties.WIDTH.getName(),
                    cssSize(width.getValue(), width.getUnit()),
                    Properties.HEIGHT.getName(),
                    cssSize(height.getValue(), height.getUnit()));
        }

        @Override
        public void setPosition(UnitValue left, UnitValue top, UnitValue right,
                UnitValue bottom) {
            setPosition(getValue(left), getUnit(left), getValue(top), getUnit(top),
                    getValue(right), getUnit(right), getValue(bottom), getUnit(bottom));
        }
    }
}
