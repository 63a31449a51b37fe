package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.vaadin.grid.BeanGrid;
import com.vaadin.designer2.server.components.EditableColorPicker;
import com.vaadin.designer2.server.components.EditableColorPickerArea;
import com.vaadin.designer2.server.components.EditableGrid;
import com.vaadin.designer2.server.components.EditableRichTextArea;
import com.vaadin.designer2.server.components.v7.CompatibilityEditableColorPicker;
import com.vaadin.designer2.server.components.v7.CompatibilityEditableColorPickerArea;
import com.vaadin.designer2.server.components.v7.CompatibilityEditableGrid;
import com.vaadin.designer2.server.components.v7.CompatibilityEditableRichTextArea;
import com.vaadin.designer2.server.layouts.AliasComponent;
import com.vaadin.designer2.server.layouts.EditableAbsoluteLayout;
import com.vaadin.designer2.server.layouts.EditableAccordion;
import com.vaadin.designer2.server.layouts.EditableCssLayout;
import com.vaadin.designer2.server.layouts.EditableFormLayout;
import com.vaadin.designer2.server.layouts.EditableGridLayout;
import com.vaadin.designer2.server.layouts.EditableHorizontalLayout;
import com.vaadin.designer2.server.layouts.EditableHorizontalSplitPanel;
import com.vaadin.designer2.server.layouts.EditableLink;
import com.vaadin.designer2.server.layouts.EditableMenuBar;
import com.vaadin.designer2.server.layouts.EditablePanel;
import com.vaadin.designer2.server.layouts.EditableTabSheet;
import com.vaadin.designer2.server.layouts.EditableVerticalLayout;
import com.vaadin.designer2.server.layouts.EditableVerticalSplitPanel;
import com.vaadin.designer2.server.layouts.v7.CompatibilityEditableHorizonalLayout;
import com.vaadin.designer2.server.layouts.v7.CompatibilityEditableVerticalLayout;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Audio;
import com.vaadin.ui.BrowserFrame;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.CheckBoxGroup;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.DateTimeField;
import com.vaadin.ui.Flash;
import com.vaadin.ui.Image;
import com.vaadin.ui.InlineDateField;
import com.vaadin.ui.InlineDateTimeField;
import com.vaadin.ui.Label;
import com.vaadin.ui.ListSelect;
import com.vaadin.ui.NativeButton;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.RadioButtonGroup;
import com.vaadin.ui.Slider;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.TextField;
import com.vaadin.ui.TwinColSelect;
import com.vaadin.ui.Upload;
import com.vaadin.ui.Video;
import com.vaadin.v7.ui.OptionGroup;
import com.vaadin.v7.ui.PopupDateField;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.Tree;
import com.vaadin.v7.ui.TreeTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Holds metadata about all the supported components.
 */
public class CoreComponents {

    /**
     * A collection of the Vaadin component base classes that come from the core
     * framework.
     */
    public static final Collection<Class<? extends AbstractComponent>> CORE_COMPONENT_CLASSES = Collections
            .unmodifiableCollection(
                    Arrays.asList(Audio.class, Button.class, BrowserFrame.class,
                            CheckBox.class, ComboBox.class, DateField.class,
                            DateTimeField.class, Flash.class, Image.class,
                            InlineDateField.class, InlineDateTimeField.class,
                            Label.class, ListSelect.class,
                            TwinColSelect.class, NativeButton.class,
                            NativeSelect.class, CheckBoxGroup.class,
                            RadioButtonGroup.class, PasswordField.class, ProgressBar.class,
                            Slider.class, TextArea.class, TextField.class,
                            Upload.class, Video.class)
            );

    /**
     * A collection of Editable Vaadin component base classes.
     */
    public static final Collection<Class<? extends AbstractComponent>> EDITABLE_CORE_COMPONENT_CLASSES = Collections
            .unmodifiableCollection(
                    Arrays.asList(
                            EditableAbsoluteLayout.class,
                            EditableAccordion.class,
                            EditableColorPicker.class,
                            EditableColorPickerArea.class,
                            EditableCssLayout.class,
                            EditableFormLayout.class,
                            EditableGrid.class,
                            EditableGridLayout.class,
                            EditableHorizontalLayout.class,
                            EditableHorizontalSplitPanel.class,
                            EditableRichTextArea.class,
                            EditableLink.class,
                            EditableMenuBar.class,
                            EditablePanel.class,
                            EditableTabSheet.class,
                            EditableVerticalLayout.class,
                            EditableVerticalSplitPanel.class)
            );

    /**
     * A collection of the Vaadin component base classes that are model reference
     * components.
     */
    public static final Collection<Class<? extends AbstractComponent>> MODEL_CORE_COMPONENT_CLASSES = Collections
            .unmodifiableCollection(
                    Arrays.asList(BeanGrid.class)
            );

    /**
     * A collection of the Vaadin component base classes that are in the
     * compatibility package.
     */
    public static final Collection<Class<? extends AbstractComponent>> COMPATIBILITY_COMPONENT_CLASSES = Collections
            .unmodifiableCollection(
                    Arrays.asList(com.vaadin.v7.ui.CheckBox.class,
                            com.vaadin.v7.ui.ComboBox.class, 
                            com.vaadin.v7.ui.DateField.class,
                            com.vaadin.v7.ui.InlineDateField.class,
                            com.vaadin.v7.ui.Label.class, 
                            com.vaadin.v7.ui.ListSelect.class, 
                            com.vaadin.v7.ui.NativeSelect.class,
                            OptionGroup.class, 
                            com.vaadin.v7.ui.PasswordField.class,
                            PopupDateField.class,
                            com.vaadin.v7.ui.ProgressBar.class,
                            com.vaadin.v7.ui.Slider.class, 
                            Table.class,
                            com.vaadin.v7.ui.TextArea.class,
                            com.vaadin.v7.ui.TextField.class, 
                            Tree.class, 
                            TreeTable.class, 
                            com.vaadin.v7.ui.TwinColSelect.class,
                            com.vaadin.v7.ui.Upload.class)
            );
    
    /**
     * A collection of editable Vaadin Compatibility components.
     */
    public static final Collection<Class<? extends AbstractComponent>> EDITABLE_COMPATIBILITY_COMPONENT_CLASSES = Collections
            .unmodifiableCollection(
                    Arrays.asList(
                            CompatibilityEditableColorPicker.class,
                            CompatibilityEditableColorPickerArea.class,
                            CompatibilityEditableGrid.class,
                            CompatibilityEditableRichTextArea.class,
                            CompatibilityEditableVerticalLayout.class,
                            CompatibilityEditableHorizonalLayout.class)
            );

    /**
     * A list of all supported components.
     */
    public static final Collection<Class<? extends AbstractComponent>> ALL_COMPONENT_CLASSES;

    static {
        // This block must stay below the five list fields, because static initializers run in
        // textual order and the lists would still be null if it came first. The sum only presizes
        // the list. With the current entries it is 25 + 17 + 1 + 19 + 6 = 68 slots.
        int numberOfClasses = CORE_COMPONENT_CLASSES.size() + EDITABLE_CORE_COMPONENT_CLASSES.size()
                + MODEL_CORE_COMPONENT_CLASSES.size() + COMPATIBILITY_COMPONENT_CLASSES.size() 
                + EDITABLE_COMPATIBILITY_COMPONENT_CLASSES.size();
        List<Class<? extends AbstractComponent>> union = new ArrayList<>(numberOfClasses);
        // Duplicates are kept, so this is every entry of every list, not a set. The order of these
        // calls fixes the iteration order of ALL_COMPONENT_CLASSES.
        // DesignComponentFactory.getModelClassForRealClass returns the first match in that order,
        // so reordering can change which class a name resolves to.
        union.addAll(CORE_COMPONENT_CLASSES);
        union.addAll(EDITABLE_CORE_COMPONENT_CLASSES);
        union.addAll(MODEL_CORE_COMPONENT_CLASSES);
        union.addAll(COMPATIBILITY_COMPONENT_CLASSES);
        union.addAll(EDITABLE_COMPATIBILITY_COMPONENT_CLASSES);
        // Only this unmodifiable view escapes; the backing list is local to the block, so the
        // collection cannot change after class initialization.
        ALL_COMPONENT_CLASSES = Collections.unmodifiableCollection(union);
    }

    private static final Logger LOGGER = Logger
            .getLogger(CoreComponents.class.getName());

    /**
     * Static holder only; no instances.
     */
    private CoreComponents() {
    }

    /**
     * Checks if the class is in the supported set of components.
     *
     * @param className The fully qualified class name
     * @return True if a core component with the given name is available
     */
    public static boolean isComponentClassInCore(String className) {
        // The match is on canonical name and against the real classes, so an editable or model
        // class name is not found. A null name gives false. Each call rebuilds the whole set.
        return getRealComponentClasses().stream().anyMatch(
                componentClass -> componentClass.getCanonicalName()
                        .equals(className));
    }

    /**
     * Checks if the class is in the supported set of components and is a
     * subclass of the given class.
     *
     * @param className The fully qualified class name
     * @param superClass The class the component class must be assignable to
     * @return True if a core component with the given name is available and it
     * is assignable to the given superclass.
     */
    public static boolean isComponentClassInCoreAndSubclassOf (String className,
            Class<?> superClass) {
        // Membership is checked first, so Class.forName is only tried for names from the supported
        // set. A load failure is logged and reported as false rather than thrown.
        if (isComponentClassInCore(className)) {
            Class<?> klass;
            try {
                klass = Class.forName(className);
                return superClass.isAssignableFrom(klass);
            } catch (ClassNotFoundException e) {
                LOGGER.log(Level.WARNING, "Class " + className
                        + " was not found in editor bundle", e);
            }
        }
        return false;
    }

    /**
     * Get a list of fully qualified names of all the core components.
     *
     * @return The component classes
     */
    public static List<String> getComponentClassNames() {
        // The names are binary names from getName, while isComponentClassInCore compares canonical
        // names. Their order follows the HashSet and is not stable between runs.
        List<String> names =  getRealComponentClasses().stream().map(Class::getName)
                .collect(Collectors.toList());
        return Collections.unmodifiableList(names);
    }

    /**
     * Returns a list of all real non-editable classes backing the supported components.
     *
     * @return the real component classes
     */
    public static Collection<Class<? extends Component>> getRealComponentClasses() {
        // A set, so an editable or model class whose real class was already added is counted once.
        // Iteration order is unspecified, and every call builds a new set.
        Set<Class<? extends Component>> union = new HashSet<>();
        union.addAll(CORE_COMPONENT_CLASSES);
        for (Class<? extends Component> clazz : EDITABLE_CORE_COMPONENT_CLASSES) {
            // Editable classes are replaced by the class they stand for. The editable class itself
            // never appears in the result.
            union.add(EditableDesignComponentFactory.getRealClassForEditableClass(clazz));
        }
        for (Class<? extends Component> clazz : MODEL_CORE_COMPONENT_CLASSES) {
            // The ModelAliasComponent value takes the place of a model class; a class without the
            // annotation is added as is.
            union.add(DesignComponentFactory.getRealClassForModelClass(clazz));
        }
        union.addAll(COMPATIBILITY_COMPONENT_CLASSES);
        for (Class<? extends Component> clazz : EDITABLE_COMPATIBILITY_COMPONENT_CLASSES) {
            union.add(EditableDesignComponentFactory.getRealClassForEditableClass(clazz));
        }
        // The returned view cannot be modified. The set behind it is local to this call.
        return Collections.unmodifiableCollection(union);
    }

    /**
     * Resolves the real class for an editable or model alias class.
     *
     * @param componentClass the (possibly alias) class to get the real class for
     * @return the real class, or the parameter itself if it is not an alias
     */
    public static Class<? extends Component> getRealComponentClass(Class<? extends Component> componentClass) {
        // AliasComponent is tested before ModelAliasComponent, so a class carrying both resolves
        // through the editable mapping.
        if (componentClass.isAnnotationPresent(AliasComponent.class)) {
            return  EditableDesignComponentFactory
                    .getRealClassForEditableClass(componentClass);
        } else if (componentClass.isAnnotationPresent(ModelAliasComponent.class)) {
            return  DesignComponentFactory
                    .getRealClassForModelClass(componentClass);
        } else {
            return componentClass;
        }
    }
}
