/*
 * Supplies the "Wrap with" drop-down entry of the context menu, acting as its own menu creator.
 * Each request for the submenu disposes the previous one and rebuilds it with one entry per given
 * container class name, captioned with its short class name and carrying the full name as its id.
 * Choosing an entry looks up the design model through the service registered under the factory id
 * and asks Wrap to put the selected component inside that container. A rejected change is logged,
 * not shown to the user.
 */
package com.vaadin.designer2.eclipse.views.utils;

import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.extension.Wrap;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.model.ModelService;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ClassUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Context Menu helper class for "Wrap with-&gt;" menu items.
 */
@SuppressWarnings("synthetic-access")
public class WrapComponentAction extends Action implements IMenuCreator {
    private static final Logger LOGGER = Logger
            .getLogger(WrapComponentAction.class.getName());
    /**
     * Held by reference and not filtered, so the selection's own class stays in the list and later
     * changes by the caller show up in the next submenu.
     */
    private final List<String> containerFqns;
    private final DesignComponentId selection;
    private final String serviceFactoryId;
    /**
     * Last built submenu, disposed before each rebuild and by dispose().
     */
    private Menu subMenu;

    /**
     * Creates a new WrapWith context menu action.
     *
     * @param selection
     *            The {@link DesignComponentId} of the component to wrap
     * @param containerFqns
     *            The list of available FQNs
     * @param serviceFactoryId
     *            ID of the {@link ServiceFactory} to use to retrieve the
     *            {@link ModelService} to get the model from
     */
    public WrapComponentAction(DesignComponentId selection,
            List<String> containerFqns, String serviceFactoryId) {
        super(Messages.Outline_action_wrap_with, AS_DROP_DOWN_MENU);
        this.containerFqns = containerFqns;
        this.selection = selection;
        this.serviceFactoryId = serviceFactoryId;
    }

    @Override
    public void dispose() {
        if (subMenu != null) {
            subMenu.dispose();
            subMenu = null;
        }
    }

    @Override
    public Menu getMenu(Control parent) {
        // we use Menu parent
        return null;
    }

    @Override
    public Menu getMenu(Menu parent) {
        // Freeing the last submenu before building a new one keeps repeated openings from piling
        // up SWT menus.
        dispose();
        subMenu = new Menu(parent);
        for (String fqn : containerFqns) {
            String shortClassName = ClassUtils.getShortClassName(fqn);
            WrapAction action = new WrapAction(shortClassName, fqn);
            ActionContributionItem item = new ActionContributionItem(action);
            // Index -1 appends, so entries follow the list order.
            item.fill(subMenu, -1);
        }
        return subMenu;
    }

    @Override
    public IMenuCreator getMenuCreator() {
        return this;
    }

    @SuppressWarnings("unchecked")
    private ModelService<DesignModel> getModelService() {
        // The service is looked up on every click rather than cached.
        return (ModelService<DesignModel>) ServiceFactory.getService(serviceFactoryId, ModelService.class);
    }

    private class WrapAction extends Action {

        WrapAction(String caption, String fqn) {
            super(caption);
            // store the actual fqn in the id
            setId(fqn);
        }

        @Override
        public void run() {
            DesignModel designModel = getModelService().getModel();
            // No model means the click does nothing.
            if (null == designModel) {
                return;
            }
            String containerId = getId();
            try {
                // The component to wrap is the one fixed at construction; only the container class
                // differs between entries.
                Wrap.invoke(designModel, selection, containerId);
            } catch (DesignInvalidChangeException e) {
                LOGGER.log(Level.SEVERE,
                        "Wrap operation for context menu failed for "
                                + containerId,
                        e);
            }
        }
    }
}
