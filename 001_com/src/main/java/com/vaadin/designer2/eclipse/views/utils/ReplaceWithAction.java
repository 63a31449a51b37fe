/*
 * Supplies the "Replace With" drop-down entry of the context menu, acting as its own menu creator.
 * Each time the submenu is requested it is rebuilt with one entry per candidate container class
 * except the selected component's own class, captioned with the short class name. Choosing an
 * entry fetches the design model from the service registered under the given factory id and
 * applies a ReplaceWith operation to the selection. When the result reports more children than the
 * new container can hold, an information dialog is queued on the UI thread.
 */
package com.vaadin.designer2.eclipse.views.utils;

import com.vaadin.designer2.eclipse.VisualDesignerPlugin;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.model.extension.ReplaceWith;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.model.ModelService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ClassUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * Context Menu helper class for "Replace With-&gt;" menu items.
 */
@SuppressWarnings("synthetic-access")
public class ReplaceWithAction extends Action implements IMenuCreator {
    private static final Logger LOGGER = Logger
            .getLogger(ReplaceWithAction.class.getName());
    /**
     * Candidate container class names, already stripped of the selection's own class by the
     * constructor.
     */
    private final List<String> containerFqns;
    private final DesignComponentId selection;
    private final String serviceFactoryId;
    /**
     * Submenu from the last getMenu(Menu) call, kept so it can be disposed before the next one is
     * built.
     */
    private Menu subMenu;

    /**
     * Creates a new ReplaceWith context menu action.
     *
     * @param selection
     *            The {@link DesignComponentId} of the component to replace
     * @param containerFqns
     *            The list of available FQNs
     * @param serviceFactoryId
     *            ID of the {@link ServiceFactory} to use to retrieve the
     *            {@link ModelService} to get the model from
     */
    public ReplaceWithAction(DesignComponentId selection,
                             List<String> containerFqns, String serviceFactoryId) {
        super(Messages.Outline_action_replace_with, AS_DROP_DOWN_MENU);
        this.containerFqns = getAvailableReplaceLayouts(containerFqns,
                selection);
        this.selection = selection;
        this.serviceFactoryId = serviceFactoryId;
    }

    /**
     * Looks up the selected component's class name through ModelUtil and returns the candidates
     * without it.
     */
    private static List<String> getAvailableReplaceLayouts(
            List<String> containerFqns, DesignComponentId selectedContainer) {
        final String existingFqn = ModelUtil
                .getComponentClassName(selectedContainer);
        return removeElement(containerFqns, existingFqn);
    }

    /**
     * Works on a copy so the caller's list is untouched; List.remove drops only the first equal
     * entry and an absent element changes nothing, e.g. [A, B, A] minus A gives [B, A].
     */
    private static <T> List<T> removeElement(List<T> list, T element) {
        List<T> newList = new ArrayList<>(list);
        newList.remove(element);
        return newList;
    }

    @Override
    public void dispose() {
        // Clearing the field after disposal makes repeated calls harmless.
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
        // Disposes the previous submenu first so reopening the context menu does not leave old SWT
        // menus behind.
        dispose();
        subMenu = new Menu(parent);
        for (String fqn : containerFqns) {
            String shortClassName = ClassUtils.getShortClassName(fqn);
            ReplaceAction action = new ReplaceAction(shortClassName, fqn);
            ActionContributionItem item = new ActionContributionItem(action);
            // An index of -1 appends, so entries keep the candidate order.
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
        return (ModelService<DesignModel>) ServiceFactory.getService(serviceFactoryId, ModelService.class);
    }

    /**
     * One submenu entry whose id carries the target container class name rather than a command id.
     */
    private class ReplaceAction extends Action {

        ReplaceAction(String caption, String fqn) {
            super(caption);
            // store the actual fqn in the id
            setId(fqn);
        }

        @Override
        public void run() {
            DesignModel designModel = getModelService().getModel();
            // Without a model the choice is silently ignored.
            if (null == designModel) {
                return;
            }
            String containerId = getId();
            try {
                ReplaceWith op = new ReplaceWith(containerId, selection);
                designModel.invoke(op);
                warnUserIfChildrenDropped(op.getResult());
            } catch (DesignInvalidChangeException e) {
                // A rejected change is only logged; the user sees no dialog.
                LOGGER.log(Level.SEVERE,
                        "ReplaceWith operation for context menu failed for "
                                + containerId, e);
            }
        }

        private void warnUserIfChildrenDropped(ReplaceWith.Result result) {
            // The name shown comes from the operation result, not from this entry's id.
            String containerId = result.getClassName();
            int cap = result.getCap();
            int childrenCount = result.getChildrenCount();
            // For example 5 children with a cap of 3 give 2 dropped children and a dialog; 3 or
            // fewer children give none.
            int droppedChildrenCount = childrenCount - cap;
            if (droppedChildrenCount > 0) {
                // Show the notification asynchronously:
                Display.getDefault().asyncExec(() -> MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                        VisualDesignerPlugin.NAME,
                        formatDroppedComponentsMessage(containerId, cap, droppedChildrenCount)));
            }
        }

        private String formatDroppedComponentsMessage(String containerId, int cap, int droppedChildrenCount) {
            // Chooses among four messages by whether the cap is one and whether exactly one child
            // was dropped; e.g. cap 3 with 2 dropped uses the several-children text with the class
            // name, 3 and 2.
            if (cap == 1) {
                if (droppedChildrenCount == 1) {
                    return MessageFormat.format(
                            Messages.Outline_action_replace_with_dropped_child_single_container,
                            containerId);
                } else {
                    return MessageFormat.format(
                            Messages.Outline_action_replace_with_several_dropped_children_single_container,
                            containerId, droppedChildrenCount);
                }
            } else {
                if (droppedChildrenCount == 1) {
                    return MessageFormat.format(
                            Messages.Outline_action_replace_with_dropped_child,
                            containerId, cap);
                } else {
                    return MessageFormat.format(
                            Messages.Outline_action_replace_with_several_dropped_children,
                            containerId, cap, droppedChildrenCount);
                }
            }
        }
    }
}
