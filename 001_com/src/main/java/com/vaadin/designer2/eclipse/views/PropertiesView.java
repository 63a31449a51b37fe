/*
 * Serves as the Eclipse property sheet page for one design editor and listens to that editor's
 * selection service and design model through its service factory. createControl makes the table,
 * adds both listeners and shows the current selection. Every later selection or model change
 * reaches showComponent on the display thread, which builds one DesignerProperty row per
 * applicable property name. The rows hold only the component id and the property name, so reading,
 * writing and checking a value always go through PropertyUtil.
 */
package com.vaadin.designer2.eclipse.views;

import com.vaadin.designer2.eclipse.Theme;
import com.vaadin.designer2.eclipse.editors.VaadinEditorPart;
import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.DesignModelChangeListener;
import com.vaadin.designer2.model.DesignModelEvent;
import com.vaadin.designer2.model.ModelPropertyValidationResult;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.services.SelectionService;
import com.vaadin.designer2.services.SelectionService.Selection;
import com.vaadin.designer2.services.SelectionService.SelectionEvent;
import com.vaadin.designer2.services.SelectionService.SelectionListener;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ThemeService;
import com.vaadin.designer2.services.model.ModelService;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.designer2.ui.info.properties.PropertyUtil;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;

/**
 * Properties page of a design page: lists the properties of the component selected in the design,
 * sorted by name, and edits them in a property table. Values are read and written through the
 * design model, so every edit is an undoable model change.
 */
public class PropertiesView extends Page implements IPropertySheetPage {

    /**
     * The editor is held weakly so the page does not keep a closed editor alive, and once it is
     * gone no rows are built.
     */
    private final WeakReference<VaadinEditorPart> editorRef;

    /**
     * One factory serves every row of every component shown.
     */
    private final PropertyEditorFactory editorFactory = new PropertyEditorFactory();

    private final SelectionHandler selectionHandler = new SelectionHandler();

    private final ModelChangeHandler modelHandler = new ModelChangeHandler();

    private PropertyTable table;

    /**
     * The component whose rows are in the table. Together with shownSignature it tells a refresh
     * apart from a new selection.
     */
    private DesignComponentId selected;

    /**
     * The titles and editors of the shown properties, in order.
     */
    private List<Object> shownSignature = new ArrayList<>();

    /**
     * The service factory the listeners were added to, or null when they are not added.
     */
    private String listenedFactoryId;

    public PropertiesView(VaadinEditorPart editor) {
        editorRef = new WeakReference<>(editor);
    }

    @Override
    public void createControl(Composite parent) {
        // The palette view hands on this same page, so the property sheet asks it again for a
        // control: the one table is shared.
        if (table != null && !table.isDisposed()) {
            return;
        }
        // The table is made even without an editor, so getControl still returns a control.
        table = new PropertyTable(parent, SWT.NONE);
        VaadinEditorPart editor = editorRef.get();
        if (editor == null) {
            return;
        }
        // This id must be set before the next lines, because the service lookups go through it.
        // Without an editor it stays null, and dispose then removes nothing.
        listenedFactoryId = editor.getEditor().getServiceFactoryId();
        getSelectionService().addSelectionListener(selectionHandler);
        getModel().addChangeListener(modelHandler);
        // The listener only reports later changes, so the selection present now is shown at once.
        Selection<DesignComponentId> selection = getSelectionService()
                .getSelection();
        showComponent(selection == null ? null : selection.get());
    }

    @Override
    public Control getControl() {
        return table;
    }

    @Override
    public void setFocus() {
        table.setFocus();
    }

    /**
     * The page follows the selection of the design, not the workbench selection.
     */
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        // Nothing to do
    }

    @Override
    public void dispose() {
        // The listeners can only be removed while the editor's services are still registered.
        if (listenedFactoryId != null
                && ServiceFactory.isProviderAvailable(listenedFactoryId)) {
            getSelectionService().removeSelectionListener(selectionHandler);
            getModel().removeChangeListener(modelHandler);
        }
        // The id is cleared so that a second dispose does not try to remove the listeners again.
        listenedFactoryId = null;
        super.dispose();
    }

    private SelectionService<DesignComponentId> getSelectionService() {
        return ServiceFactory.getService(listenedFactoryId,
                SelectionService.class);
    }

    private DesignModel getModel() {
        ModelService<DesignModel> modelService = ServiceFactory
                .getService(listenedFactoryId, ModelService.class);
        return modelService.getModel();
    }

    /**
     * Lists the properties of the component, or none for null or a component no longer in the
     * model. When the component and its properties and their editors are unchanged, the table is
     * only repainted, so a value being typed is kept.
     */
    private void showComponent(DesignComponentId componentId) {
        if (table == null || table.isDisposed()) {
            return;
        }
        // The rows are rebuilt on every call, even for a refresh, because the signature can only
        // be compared using new rows.
        DesignerProperty[] properties = createProperties(componentId);
        // Titles and editors alternate, as in caption, its editor, enabled, its editor. List
        // equality compares each editor with equals, so a different editor for the same property
        // counts as a change.
        List<Object> signature = new ArrayList<>();
        for (DesignerProperty property : properties) {
            signature.add(property.getTitle());
            signature.add(property.getEditor());
        }
        // A null component is never treated as unchanged, so it always sets an empty input.
        if (componentId != null && componentId.equals(selected)
                && signature.equals(shownSignature)) {
            // The rows read their values from the model through getValue, so a repaint is enough
            // to show new values.
            table.redraw();
            return;
        }
        selected = componentId;
        shownSignature = signature;
        // A new input drops any edit in progress, so it is used only when the rows differ.
        table.setInput(properties);
    }

    private DesignerProperty[] createProperties(
            DesignComponentId componentId) {
        VaadinEditorPart editor = editorRef.get();
        if (componentId == null || editor == null) {
            return new DesignerProperty[0];
        }
        DesignModel model = componentId.getModel();
        // An id whose component has been removed from the model yields an empty list.
        if (!ModelUtil.hasComponent(model, componentId)) {
            return new DesignerProperty[0];
        }
        IProject project = editor.getProject();
        ThemeService themeService = ServiceFactory
                .getService(listenedFactoryId, ThemeService.class);
        // Theme is a method reference, so each use asks the theme service for its present theme
        // instead of fixing it now.
        Theme theme = themeService::getTheme;
        DesignComponentId parentId = ModelUtil.getParent(componentId);
        // The parent's class name is passed to the property lookup along with the component's own
        // class, and a root component passes null.
        String parentClassName = parentId == null ? null
                : ModelUtil.getComponentClassName(parentId);
        return model.invokeWithResult(access -> {
            DesignComponent component = access.getComponent(componentId);
            List<DesignerProperty> properties = new ArrayList<>();
            // The TreeSet sorts the names alphabetically and drops duplicates, which gives the
            // table its sorted rows.
            for (String name : new TreeSet<>(
                    ModelUtil.getApplicableProperties(component))) {
                com.vaadin.designer2.services.info.Property<Component, Serializable> info = Properties
                        .getPropertyByName(name, component.getClassName(),
                                parentClassName);
                // The disabled flag is passed to the factory along with the property info when the
                // row's editor is chosen.
                boolean disabled = component.isPropertyDisabled(name);
                properties.add(new DesignerProperty(componentId, info,
                        editorFactory.getEditor(info, disabled),
                        component.getPropertyTooltip(name).orElse(null),
                        project, theme));
            }
            return properties.toArray(new DesignerProperty[0]);
        });
    }

    /**
     * A property of the selected component, as a row of the property table.
     */
    public static class DesignerProperty extends Property {

        /**
         * Only the id and the name are kept, not a value, so every read goes to the model.
         */
        private final DesignComponentId componentId;
        private final String name;
        private final String tooltip;
        private final IProject project;
        private final Theme theme;

        DesignerProperty(DesignComponentId componentId,
                com.vaadin.designer2.services.info.Property<Component, Serializable> info,
                org.eclipse.wb.internal.core.model.property.editor.PropertyEditor editor,
                String tooltip, IProject project, Theme theme) {
            super(editor);
            this.componentId = componentId;
            this.name = info.getName();
            this.tooltip = tooltip;
            this.project = project;
            this.theme = theme;
        }

        @Override
        public String getTitle() {
            return name;
        }

        @Override
        public Object getValue() throws Exception {
            return PropertyUtil.getPropertyValue(componentId, name);
        }

        @Override
        public void setValue(Object value) throws Exception {
            PropertyUtil.setPropertyValue(componentId, name,
                    (Serializable) value);
        }

        @Override
        public ModelPropertyValidationResult validate(Serializable value) {
            return PropertyUtil.validate(componentId, name, value);
        }

        /**
         * @return the text explaining the property, or null
         */
        public String getTooltip() {
            return tooltip;
        }

        /**
         * Adapts to the project of the design ({@link IProject}) and to the theme the design is
         * shown with ({@link Theme}).
         */
        @Override
        public <T> T getAdapter(Class<T> adapter) {
            if (adapter == IProject.class) {
                return adapter.cast(project);
            } else if (adapter == Theme.class) {
                return adapter.cast(theme);
            }
            // Any other type goes to the Property base class.
            return super.getAdapter(adapter);
        }
    }

    /**
     * Shows the properties of each newly selected component.
     */
    private class SelectionHandler implements SelectionListener {

        @Override
        public void onSelectionAboutToChange(SelectionEvent event) {
            // Nothing to do
        }

        @Override
        public void onSelectionChange(SelectionEvent event) {
            Selection<?> selection = event.getSelection();
            // A null selection, or data that is not a component id, shows an empty list.
            Object data = selection == null ? null : selection.get();
            // asyncExec runs the update later on the display thread, where SWT allows the table to
            // be touched.
            Display.getDefault().asyncExec(() -> showComponent(
                    data instanceof DesignComponentId ? (DesignComponentId) data
                            : null));
        }
    }

    /**
     * Shows the new values after a model change, and the new property list if it changed.
     */
    private class ModelChangeHandler implements DesignModelChangeListener {

        @Override
        public void onModelChanged(DesignModelEvent event) {
            Display.getDefault().asyncExec(() -> {
                // The field is read when the task runs, so the task uses the selection of that
                // moment, not the one at the time of the event.
                DesignComponentId current = selected;
                // With nothing selected the table is already empty and needs no refresh.
                if (current != null) {
                    // A removed component leaves an empty list.
                    showComponent(current);
                }
            });
        }
    }
}
