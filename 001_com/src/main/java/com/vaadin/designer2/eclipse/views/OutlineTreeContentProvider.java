/*
 * Feeds a JFace tree viewer from the design model of the editor that is the viewer's input.
 * Children and parents are read from the model through ModelUtil on each request, with one
 * synthetic top element above the root component. An element whose component has left the model
 * gets neither children nor a parent. The model is looked up through the editor's service factory
 * on every call, so the editor is the only thing kept.
 */
package com.vaadin.designer2.eclipse.views;

import com.vaadin.designer2.eclipse.editors.VaadinEditorPart;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.model.ModelService;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the outline tree, whose input is the design page of an editor: a single
 * {@link #DESIGN_ROOT} element, whose child is the root component of the design, followed by the
 * component hierarchy.
 */
public class OutlineTreeContentProvider implements ITreeContentProvider {

    /**
     * The element standing for the design itself, above its root component.
     */
    public static final Object DESIGN_ROOT = new Object() {
        // The element is compared by identity, and the name only makes it readable when printed.
        @Override
        public String toString() {
            return "DESIGN_ROOT"; //$NON-NLS-1$
        }
    };

    private static final Object[] NO_ELEMENTS = new Object[0];

    private VaadinEditorPart editor;

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // A null input leaves no editor, and then the design element has no children.
        editor = (VaadinEditorPart) newInput;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The input is not consulted, so the tree always has the one design element, even with no
        // editor.
        return new Object[] { DESIGN_ROOT };
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement == DESIGN_ROOT) {
            DesignModel model = getModel();
            DesignComponentId root = model == null ? null
                    : ModelUtil.getRoot(model);
            return root == null ? NO_ELEMENTS : new Object[] { root };
        } else if (parentElement instanceof DesignComponentId
                && ModelUtil.getComponent((DesignComponentId) parentElement) != null) {
            return ModelUtil
                    .getDirectChildren((DesignComponentId) parentElement)
                    .toArray();
        }
        return NO_ELEMENTS;
    }

    @Override
    public Object getParent(Object element) {
        // A component no longer in the model has no parent here and, in getChildren, no children.
        if (element instanceof DesignComponentId
                && ModelUtil.getComponent((DesignComponentId) element) != null) {
            DesignComponentId parent = ModelUtil
                    .getParent((DesignComponentId) element);
            // The root component has no parent in the model, so the design element is placed above
            // it and the viewer can trace a path from the top.
            return parent == null ? DESIGN_ROOT : parent;
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // The full child array is built just to test whether it holds one child.
        return getChildren(element).length > 0;
    }

    private DesignModel getModel() {
        if (editor == null) {
            return null;
        }
        ModelService<DesignModel> modelService = ServiceFactory.getService(
                editor.getEditor().getServiceFactoryId(), ModelService.class);
        return modelService.getModel();
    }
}
