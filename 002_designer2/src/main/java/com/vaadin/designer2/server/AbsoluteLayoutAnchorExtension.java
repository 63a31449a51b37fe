/*
 * Keeps the client-side anchor controller in step with the selected design component. While
 * attached, it listens to the SelectionService of its UI's context path, resolves each new
 * selection to a Vaadin component through DesignerEditorUI, and writes into the shared state
 * whether that component sits in an AbsoluteLayout and what its top, right, bottom and left
 * offsets are. The resizing RPC is registered only through extend, and it gets its target by
 * reading the current selection from the service again at each call. The UI has to be a
 * DesignerEditorUI, since the selection handling casts to it.
 */
package com.vaadin.designer2.server;

import com.vaadin.designer2.client.extensions.AbsoluteLayoutAnchorExtensionState;
import com.vaadin.designer2.client.extensions.SizingIndicatorsServerRpc;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.server.extensions.AbstractResizingRpc;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.server.ui.DesignerEditorUI;
import com.vaadin.designer2.services.SelectionService;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.server.AbstractExtension;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Component;

/**
 * Server-side component for the client-side controller.
 */
public class AbsoluteLayoutAnchorExtension extends AbstractExtension {
    private static final long serialVersionUID = -1L;

    /**
     * Created once per extension and registered with the connector only in extend.
     */
    private final SizingIndicatorsServerRpc rpc = new SizingIndicatorsServerRpcImpl();

    /**
     * Marked transient, so it is not serialized with the extension; the update runs inside
     * getUI().access so the state is changed under the session lock.
     */
    private final transient SelectionService.SelectionListener selectionListener = new SelectionService.SelectionListener() {
        @Override
        public void onSelectionChange(final SelectionService.SelectionEvent event) {
            if (isAttached()) {
                getUI().access(new Runnable() {
                    @Override
                    public void run() {
                        SelectionService.Selection<DesignModel.DesignComponentId> selection = event.getSelection();
                        // A missing selection is passed on as a null id, and the component
                        // resolved for it decides whether anything is updated.
                        if (selection == null) {
                            setActiveComponent((DesignModel.DesignComponentId) null);
                        } else {
                            setActiveComponent(selection.get());
                        }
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
        // Registration happens here and nowhere else, so only an extension attached through this
        // method accepts resizing calls.
        registerRpc(rpc, SizingIndicatorsServerRpc.class);
    }

    @Override
    public void attach() {
        super.attach();

        AbstractDesignerUI ui = ((AbstractDesignerUI) getUI());
        // Paired with the removal in detach, so each attach adds the listener once and each detach
        // takes it away.
        ServiceFactory.getService(ui.getContextPath(), SelectionService.class)
                .addSelectionListener(selectionListener);
    }

    @Override
    public void detach() {

        AbstractDesignerUI ui = ((AbstractDesignerUI) getUI());

        // The listener is removed only while a provider for the context path is still available,
        // and the UI is read before super.detach runs.
        if (ServiceFactory.isProviderAvailable(ui.getContextPath())) {
            ServiceFactory.getService(ui.getContextPath(), SelectionService.class)
                    .removeSelectionListener(selectionListener);
        }
        super.detach();
    }

    @Override
    protected AbsoluteLayoutAnchorExtensionState getState() {
        return (AbsoluteLayoutAnchorExtensionState) super.getState();
    }

    @Override
    protected AbsoluteLayoutAnchorExtensionState getState(boolean markAsDirty) {
        return (AbsoluteLayoutAnchorExtensionState) super.getState(markAsDirty);
    }

    private Component getActiveComponent() {

        // The selection is read from the service on every call rather than cached, so the result
        // follows the latest selection.
        DesignModel.DesignComponentId selection = getSelection();

        DesignerEditorUI designerUI = (DesignerEditorUI) getUI();

        return designerUI.getComponent(selection);
    }


    private DesignModel.DesignComponentId getSelection() {

        AbstractDesignerUI ui = ((AbstractDesignerUI) getUI());

        SelectionService.Selection<DesignModel.DesignComponentId> selection = ServiceFactory.getService(ui.getContextPath(), SelectionService.class).getSelection();

        if (selection == null) {
            return null;
        }

        return selection.get();
    }

    private void setActiveComponent(DesignModel.DesignComponentId selectedDesignComponent) {

        DesignerEditorUI ui = (DesignerEditorUI) getUI();

        Component selectedVaadinComponent = ui.getComponent(selectedDesignComponent);

        setActiveComponent(selectedVaadinComponent);
    }

    private void setActiveComponent(final Component activeComponent) {
        if (activeComponent != null) {
            // When called from the listener's access block the session lock is already held, and
            // accessSynchronously runs the task at once on the same thread.
            getUI().accessSynchronously(new Runnable() {
                @Override
                public void run() {
                    if (activeComponent.isAttached() && activeComponent.getUI() != null) { // If not detached
                        // movable is true only when the parent is an AbsoluteLayout, and only in
                        // that case does updatePosition below write any offsets.
                        getState().movable = activeComponent.getParent() instanceof AbsoluteLayout;
                        updatePosition();
                    }
                }
            });
        }
    }

    private void updatePosition() {
        // Looks the component up again through the selection service instead of using the one
        // passed to setActiveComponent.
        Component activeComponent = getActiveComponent();
        if (activeComponent == null) {
            return;
        }
        Component parent = activeComponent.getParent();
        // For any other kind of parent the state keeps the offsets it had before.
        if (parent instanceof AbsoluteLayout) {
            AbsoluteLayout.ComponentPosition pos = ((AbsoluteLayout) parent)
                    .getPosition(activeComponent);
            // Each side is handled the same way: a set offset copies its value and unit symbol,
            // and an unset side is written as -1 with null units. Example: a position with only
            // top 10px and left 20% gives originalTop 10 with "px", originalLeft 20 with "%", and
            // -1 with null for right and bottom.
            if (pos.getTopValue() != null) {
                getState().originalTop = pos.getTopValue();
                getState().originalTopUnits = pos.getTopUnits().getSymbol();
            } else {
                getState().originalTop = -1;
                getState().originalTopUnits = null;
            }
            if (pos.getRightValue() != null) {
                getState().originalRight = pos.getRightValue();
                getState().originalRightUnits = pos.getRightUnits().getSymbol();
            } else {
                getState().originalRight = -1;
                getState().originalRightUnits = null;
            }
            if (pos.getBottomValue() != null) {
                getState().originalBottom = pos.getBottomValue();
                getState().originalBottomUnits = pos.getBottomUnits().getSymbol();
            } else {
                getState().originalBottom = -1;
                getState().originalBottomUnits = null;
            }
            if (pos.getLeftValue() != null) {
                getState().originalLeft = pos.getLeftValue();
                getState().originalLeftUnits = pos.getLeftUnits().getSymbol();
            } else {
                getState().originalLeft = -1;
                getState().originalLeftUnits = null;
            }
        }
    }

    /**
     * Gives the resizing logic the component that is selected right now, looked up through the
     * selection service at each call.
     */
    private class SizingIndicatorsServerRpcImpl extends AbstractResizingRpc
            implements SizingIndicatorsServerRpc {

        @Override
        protected Component getSelectedVaadinComponent() {
            return getActiveComponent();
        }
    }
}
