/*
 * Server side of the info bar extension of a Paper. A selection listener on the editor's selection
 * service refreshes the shared state with the selected component's width, height, alignment
 * bitmask and expand flags. The client's RPC calls align or expand or unexpand the selected
 * component, through the property utility or the expand strategy of its parent (the paper's for
 * the root), then refresh the state and ask the client to reposition the bar. Selection and
 * services are looked up by the UI's context path on each call, so the extension must be attached
 * to an AbstractDesignerUI.
 */
package com.vaadin.designer2.server;

import com.vaadin.designer2.client.ui.InfoBarExtensionClientRpc;
import com.vaadin.designer2.client.ui.InfoBarExtensionServerRpc;
import com.vaadin.designer2.client.ui.InfoBarExtensionState;
import com.vaadin.designer2.client.util.UnitValue;
import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.DesignExpandStrategy;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.services.SelectionService;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.designer2.ui.info.properties.PropertyUtil;
import com.vaadin.server.AbstractExtension;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.Layout;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Server side of the info bar shown beside the selected component: its size, its alignment in
 * the parent layout and whether it is expanded. The bar's alignment and expand buttons change the
 * component through the design model.
 */
public class InfoBarExtension extends AbstractExtension {

    private static final Logger LOGGER = Logger
            .getLogger(InfoBarExtension.class.getName());

    private final transient SelectionService.SelectionListener selectionListener = new SelectionService.SelectionListener() {
        @Override
        public void onSelectionChange(final SelectionService.SelectionEvent event) {
            // Selection changes can arrive while detached; the update is then skipped, as there is
            // no UI to access.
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

    private final InfoBarExtensionServerRpc rpc = new InfoBarExtensionServerRpc() {
        @Override
        public void alignActiveComponent(int alignment) {
            DesignModel.DesignComponentId id = getSelection();
            // Without a selection the call is ignored and the bar is not refreshed.
            if (id == null) {
                return;
            }
            try {
                PropertyUtil.setPropertyValue(id,
                        Properties.COMPONENT_ALIGNMENT.getName(),
                        new Alignment(alignment));
            } catch (DesignInvalidChangeException e) {
                // A rejected change is only logged; the state is still refreshed so the bar shows
                // the unchanged alignment.
                LOGGER.log(Level.SEVERE, "Failed to align component", e);
            }
            componentChanged();
        }

        @Override
        public void expandActiveComponentHorizontally() {
            DesignModel.DesignComponentId id = getSelection();
            if (id != null) {
                getExpandStrategy(id).expandHorizontally(id);
                componentChanged();
            }
        }

        @Override
        public void expandActiveComponentVertically() {
            DesignModel.DesignComponentId id = getSelection();
            if (id != null) {
                getExpandStrategy(id).expandVertically(id);
                componentChanged();
            }
        }

        @Override
        public void unexpandActiveComponentHorizontally() {
            DesignModel.DesignComponentId id = getSelection();
            if (id != null) {
                getExpandStrategy(id).unexpandHorizontally(id);
                componentChanged();
            }
        }

        @Override
        public void unexpandActiveComponentVertically() {
            DesignModel.DesignComponentId id = getSelection();
            if (id != null) {
                getExpandStrategy(id).unexpandVertically(id);
                componentChanged();
            }
        }
    };

    public void extend(Paper target) {
        // Registering the RPC on extend means the client calls are only handled once the extension
        // is bound to a paper.
        super.extend(target);
        registerRpc(rpc, InfoBarExtensionServerRpc.class);
    }

    @Override
    public void attach() {
        super.attach();
        ServiceFactory.getService(getContextPath(), SelectionService.class)
                .addSelectionListener(selectionListener);
    }

    @Override
    public void detach() {
        // The provider may already be gone when the editor closes; removing the listener is then
        // skipped.
        if (ServiceFactory.isProviderAvailable(getContextPath())) {
            ServiceFactory.getService(getContextPath(), SelectionService.class)
                    .removeSelectionListener(selectionListener);
        }
        super.detach();
    }

    @Override
    protected InfoBarExtensionState getState() {
        return (InfoBarExtensionState) super.getState();
    }

    private String getContextPath() {
        return ((AbstractDesignerUI) getUI()).getContextPath();
    }

    private DesignModel.DesignComponentId getSelection() {
        SelectionService.Selection<DesignModel.DesignComponentId> selection = ServiceFactory
                .getService(getContextPath(), SelectionService.class).getSelection();
        return selection == null ? null : selection.get();
    }

    /**
     * The strategy of the component's parent, or the paper's for the root component.
     */
    private DesignExpandStrategy getExpandStrategy(DesignModel.DesignComponentId id) {
        // The parent is read inside the model's invokeWithResult access; a component without a
        // parent yields null here.
        DesignExpandStrategy strategy = id.getModel().invokeWithResult(access -> {
            DesignComponent parent = access.getComponent(id).getParent();
            return parent == null ? null : parent.getExpandStrategy();
        });
        // For the root component the strategy comes from the paper this extension extends, which
        // getParent must therefore be.
        return strategy != null ? strategy : ((Paper) getParent()).getDesignExpandStrategy();
    }

    /**
     * After a change of the selected component: shows its new state and moves the bar to it.
     */
    private void componentChanged() {
        updateState();
        getRpcProxy(InfoBarExtensionClientRpc.class).updatePosition();
    }

    /**
     * With no selection, or a selected component that is not attached, the previous state is kept
     * unchanged.
     */
    private void updateState() {
        DesignModel.DesignComponentId id = getSelection();
        Component component = id == null ? null
                : ((AbstractDesignerUI) getUI()).getComponent(id);
        if (component == null || !component.isAttached()) {
            return;
        }
        InfoBarExtensionState state = getState();
        state.originalWidth = toUnitValue(component.getWidth(), component.getWidthUnits());
        state.originalHeight = toUnitValue(component.getHeight(), component.getHeightUnits());
        // Alignment is reported only when the parent layout handles alignment and the property
        // applies to the component; otherwise 0 is sent.
        if (component.getParent() instanceof Layout.AlignmentHandler
                && Properties.COMPONENT_ALIGNMENT.isValid(component)) {
            state.alignment = ((Layout.AlignmentHandler) component.getParent())
                    .getComponentAlignment(component).getBitMask();
        } else {
            state.alignment = 0;
        }
        // Uses the same strategy lookup as the RPC calls, so the reported flags match what the
        // buttons will change.
        DesignExpandStrategy strategy = getExpandStrategy(id);
        state.expandHorizontally = strategy.isHorizontallyExpanded(id);
        state.expandHorizontallyEnabled = strategy.isHorizontalExpandEnabled(id);
        state.expandVertically = strategy.isVerticallyExpanded(id);
        state.expandVerticallyEnabled = strategy.isVerticalExpandEnabled(id);
    }

    /**
     * An undefined (negative) size gives an undefined value.
     */
    private static UnitValue toUnitValue(float value, Sizeable.Unit unit) {
        // Example: a width of 100 in Unit.PERCENTAGE gives 100 with "%"; a width of -1 gives an
        // undefined value with no unit.
        return value < 0 ? new UnitValue() : new UnitValue(value, unit.getSymbol());
    }
}
