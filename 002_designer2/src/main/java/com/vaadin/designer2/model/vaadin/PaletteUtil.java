package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.extension.Add;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.model.extension.SetExpandedRoot;
import com.vaadin.designer2.services.SelectionService;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.model.ModelService;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A simple utility class to simplify interaction with the palette.
 *
 */
public class PaletteUtil {
    
    private static final Logger LOGGER = Logger.getLogger(PaletteUtil.class.getName());

    /**
     * Instances of this class can not be created.
     */
    private PaletteUtil() {

    }

    /**
     * Adds a new component of the given name to the currently selected component, if the
     * model supports adding it. If not, the parent of the selection is tried. If that doesn't work
     * either, nothing happens - the method simply returns in this case.
     * <p>
     * If there is no selection, and the model has at least one component, no component is added.
     *
     * @param serviceFactoryId the service factory provider id of the application of the model
     * @param className the Java class name of the component to add
     * @param snippet the HTML representation of the component to add
     */
    public static void addNewComponent(String serviceFactoryId, String className, String snippet) {
        // Any DesignInvalidChangeException from the model changes below is caught and logged, so a
        // failed palette add leaves the model as it was and never reaches the caller.
        try {
            // Find the model service & use it to get the current model
            ModelService<DesignModel> modelService = getModelService(serviceFactoryId);
            DesignModel model = modelService.getModel();

            // If no root exists, create one
            if (!ModelUtil.isRootExiststing(model)) {
                // With no root, the new component becomes the root itself, and the selection is
                // never consulted.
                SetExpandedRoot.invoke(model, className, snippet);
                return;
            }

            DesignModel.DesignComponentId parent;
            DesignModel.DesignComponentId selectedComponent = getSelectedComponent(serviceFactoryId);
            // With nothing selected, the component is added only to an empty root. A root that
            // already has children ignores the request.
            if (selectedComponent == null) {
                DesignModel.DesignComponentId rootId = ModelUtil.getRoot(model);
                // If there is at least one component, don't add a new one if nothing is explicitly selected.
                if (ModelUtil.getChildrenCount(rootId) == 0) {
                    Add.invoke(model, className, snippet, rootId, -1);
                }
                return;
            }

            // Check if the selected component can hold more children and if not, use its parent
            if (ModelUtil.canAddMoreChildren(selectedComponent)) {
                parent = selectedComponent;
                Add.invoke(model, className, snippet, parent, -1);
            } else {

                // The fallback goes up one level only; grandparents are never tried. A null parent
                // means nothing is added.
                parent = ModelUtil.getParent(selectedComponent);

                // Check if parent can hold more children and in that case add a new child
                if (parent != null && ModelUtil.canAddMoreChildren(parent)) {
                    Add.invoke(model, className, snippet, parent, -1);
                }
            }
        } catch (DesignInvalidChangeException ex) {
            LOGGER.log(Level.WARNING, "Can't add component on double click in palette.", ex);
        }
    }

    /**
     * Returns null when the selection service has no selection. The cast assumes the selection
     * holds a DesignComponentId.
     */
    private static DesignModel.DesignComponentId getSelectedComponent(String serviceFactoryId) {

        // Check if anything is selected
        SelectionService<DesignModel.DesignComponentId> selectionService = getSelectionService(serviceFactoryId);
        SelectionService.Selection<DesignModel.DesignComponentId> selection = selectionService.getSelection();
        return selection == null ? null : selection.get();
    }

    private static ModelService<DesignModel> getModelService(String serviceFactoryId) {
        // Unchecked cast: the lookup is by raw class, so the generic type parameter is assumed,
        // not checked.
        return (ModelService<DesignModel>) ServiceFactory.getService(serviceFactoryId, ModelService.class);
    }

    private static SelectionService<DesignModel.DesignComponentId> getSelectionService(String serviceFactoryId) {
        return (SelectionService<DesignModel.DesignComponentId>) ServiceFactory.getService(serviceFactoryId, SelectionService.class);
    }
}
