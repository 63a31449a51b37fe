/*
 * Declares shared property descriptors for the legacy v7 compatibility components. Each constant
 * pairs a property name and value class with a component type and a numeric weight. Most constants
 * are plain DefaultProperty instances. A few are anonymous subclasses that narrow which component
 * classes qualify, read the value straight from the component, or restrict the offered choices.
 * The class holds only static final constants, so callers use the fields directly. The names value
 * and columns are each reused by several constants, which are told apart by their type class.
 */
package com.vaadin.designer2.ui.info.properties.compatibility;

import com.vaadin.designer2.services.info.Property;
import com.vaadin.designer2.ui.info.properties.DefaultProperty;
import com.vaadin.designer2.ui.info.properties.ModelAttributeProperty;
import com.vaadin.designer2.ui.info.properties.ModelOnlyProperty;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Component;
import com.vaadin.v7.shared.ui.colorpicker.Color;
import com.vaadin.v7.shared.ui.datefield.Resolution;
import com.vaadin.v7.shared.ui.grid.ColumnResizeMode;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.shared.ui.slider.SliderOrientation;
import com.vaadin.v7.ui.AbstractColorPicker;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.AbstractSelect;
import com.vaadin.v7.ui.AbstractTextField;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.ListSelect;
import com.vaadin.v7.ui.NativeSelect;
import com.vaadin.v7.ui.ProgressBar;
import com.vaadin.v7.ui.RichTextArea;
import com.vaadin.v7.ui.Slider;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.Tree;
import com.vaadin.v7.ui.TwinColSelect;

import java.util.Arrays;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CompatibilityProperties {

    /**
     * Shared by the columns constants for NativeSelect, ListSelect, TwinColSelect and
     * AbstractTextField, all at weight 37, so one name is keyed by four different type classes.
     */
    private static final String COLUMNS_PROPERTY_NAME = "columns";
    /**
     * Shared by the value constants for DateField, AbstractTextField, RichTextArea, Label,
     * CheckBox, ProgressBar and Slider; each gives its own value class, such as Date, String,
     * boolean, float or double.
     */
    private static final String VALUE_PROPERTY_NAME = "value";

    private CompatibilityProperties() {
        // utility class; not instantiated
    }

    /**
     * Unlike most constants here, no type class is passed, only the name, the primitive boolean
     * value class and weight 5; the AbstractComponent binding appears only in the generic type.
     */
    public static final Property<AbstractComponent, Boolean> IMMEDIATE = new DefaultProperty<>("immediate", boolean.class, 5D);

    public static final Property<DateField, Resolution> DATEFIELD_RESOLUTION = new DefaultProperty<>("resolution", DateField.class, Resolution.class, 55D);

    public static final Property<DateField, Date> DATEFIELD_VALUE = new DefaultProperty<>(VALUE_PROPERTY_NAME, DateField.class, Date.class, 60D);

    public static final Property<AbstractTextField, String> TEXTFIELD_VALUE = new DefaultProperty<>(VALUE_PROPERTY_NAME, AbstractTextField.class, String.class, 60D);

    public static final Property<RichTextArea, String> RTA_VALUE = new DefaultProperty<>(VALUE_PROPERTY_NAME, RichTextArea.class, String.class, 60D);

    public static final Property<Label, String> LABEL_VALUE = new DefaultProperty<>(VALUE_PROPERTY_NAME, Label.class, String.class, 60D);

    public static final Property<CheckBox, Boolean> CHECKBOX_VALUE = new DefaultProperty<>(VALUE_PROPERTY_NAME, CheckBox.class, boolean.class, 60D);

    public static final Property<ProgressBar, Float> PROGRESSBAR_VALUE = new DefaultProperty<>(VALUE_PROPERTY_NAME, ProgressBar.class, float.class, 60D);

    /**
     * The declared type is Component, so isValidClass alone narrows it to subclasses of
     * AbstractSelect or Grid; for example a Table passes through AbstractSelect, while a Label or
     * TextArea fails both checks.
     */
    public static final ModelOnlyProperty<Component, String> CONTENT = new ModelOnlyProperty<Component, String>("content", Component.class, String.class, 58D) {
        @Override
        public boolean isValidClass(Class<? extends Component> clazz) {
            return AbstractSelect.class.isAssignableFrom(clazz) || Grid.class.isAssignableFrom(clazz);
        }
    };

    /**
     * getAttributeName reports data-property-id instead of the property name propertyId, and
     * isValidClass limits the attribute to v7 AbstractField subclasses.
     */
    public static final ModelAttributeProperty PROPERTY_ID = new ModelAttributeProperty("propertyId", 59d) {
        @Override
        public boolean isValidClass(Class<? extends Component> clazz) {
            return AbstractField.class.isAssignableFrom(clazz);
        }

        @Override
        public String getAttributeName() {
            return "data-property-id";
        }
    };

    /**
     * Like IMMEDIATE, these two pass no type class, only the name, primitive boolean and weights 4
     * and 3.
     */
    public static final Property<AbstractField, Boolean> FIELD_INVALID_ALLOWED = new DefaultProperty<>("invalidAllowed", boolean.class, 4D);

    public static final Property<AbstractField, Boolean> FIELD_INVALID_COMMITTED = new DefaultProperty<>("invalidCommitted", boolean.class, 3D);

    /**
     * Uses the boxed Boolean class with an explicit default of FALSE, unlike FIELD_REQUIRED below,
     * which passes no default.
     */
    public static final Property<AbstractField, Boolean> VALIDATION_VISIBLE = new DefaultProperty<>("validationVisible", AbstractField.class, Boolean.class, Boolean.FALSE, 17D);

    public static final Property<AbstractField, Boolean> FIELD_REQUIRED = new DefaultProperty<>("required", AbstractField.class, Boolean.class, 25D);

    public static final Property<AbstractField, String> FIELD_REQUIRED_ERROR = new DefaultProperty<>("requiredError", AbstractField.class, String.class, 24D);

    /**
     * ID is passed as the default caption mode.
     */
    public static final Property<AbstractSelect, AbstractSelect.ItemCaptionMode> SELECT_ITEM_CAPTION_MODE = new DefaultProperty<>("itemCaptionMode", AbstractSelect.class, AbstractSelect.ItemCaptionMode.class,
            AbstractSelect.ItemCaptionMode.ID, 58D);

    /**
     * A class must first pass the inherited AbstractSelect check. For example, a ListSelect then
     * passes, while a ComboBox or any subclass of it is rejected.
     */
    public static final Property<AbstractSelect, Boolean> SELECT_MULTI_SELECT = new DefaultProperty<AbstractSelect, Boolean>("multiSelect", AbstractSelect.class, Boolean.class, false, 18D) {
        @Override public boolean isValidClass(Class<? extends AbstractSelect> clazz) {
            // exclude ComboBox and NativeSelect (and their subclasses)
            return super.isValidClass(clazz) && (!(ComboBox.class.isAssignableFrom(clazz) || NativeSelect.class.isAssignableFrom(clazz)));
        }
    };

    /**
     * The inherited check plus Table or Tree membership means other selects such as ListSelect
     * pass super but still fail; the default passed is true.
     */
    public static final Property<AbstractSelect, Boolean> SELECT_SELECTABLE = new DefaultProperty<AbstractSelect, Boolean>("selectable", AbstractSelect.class, Boolean.class, true, 19D) {
        @Override
        public boolean isValidClass(Class<? extends AbstractSelect> clazz) {
            return super.isValidClass(clazz) && (Table.class.isAssignableFrom(clazz) || Tree.class.isAssignableFrom(clazz));
        }
    };

    public static final Property<NativeSelect, Integer> NATIVE_SELECT_COLUMNS = new DefaultProperty<>(COLUMNS_PROPERTY_NAME, NativeSelect.class, int.class, 37D);

    public static final Property<ListSelect, Integer> LIST_SELECT_COLUMNS = new DefaultProperty<>(COLUMNS_PROPERTY_NAME, ListSelect.class, int.class, 37D);

    public static final Property<TwinColSelect, Integer> TWINCOL_SELECT_COLUMNS = new DefaultProperty<>(COLUMNS_PROPERTY_NAME, TwinColSelect.class, int.class, 37D);

    /**
     * ANIMATED is passed as the default resize mode.
     */
    public static final Property<Grid, ColumnResizeMode> GRID_COLUMN_RESIZE_MODE = new DefaultProperty<>("columnResizeMode", Grid.class, ColumnResizeMode.class, ColumnResizeMode.ANIMATED, 32D);

    /**
     * isValid tests the instance with instanceof Grid, and getValue maps the grid's current
     * selection model back to a SelectionMode, with SINGLE as the default.
     */
    public static final Property<Grid, Grid.SelectionMode> GRID_SELECTION_MODE = new DefaultProperty<Grid, Grid.SelectionMode>("selectionMode", Grid.class, Grid.SelectionMode.class, Grid.SelectionMode.SINGLE, 31D) {
        @Override public boolean isValid(Component component) {
            return component instanceof Grid;
        }

        // Compares exact classes with equals rather than instanceof, so a subclass of
        // SingleSelectionModel matches none of the three branches.
        @Override public Grid.SelectionMode getValue(Grid component) {
            Grid.SelectionModel selectionModel = component.getSelectionModel();
            if (selectionModel.getClass().equals(Grid.SingleSelectionModel.class)) {
                return Grid.SelectionMode.SINGLE;
            }
            if (selectionModel.getClass().equals(Grid.MultiSelectionModel.class)) {
                return Grid.SelectionMode.MULTI;
            }
            if (selectionModel.getClass().equals(Grid.NoSelectionModel.class)) {
                return Grid.SelectionMode.NONE;
            }
            // Reached for any selection model other than the three built-in classes, including
            // their subclasses, so callers of getValue may get null.
            return null;
        }
    };

    public static final Property<Grid, Boolean> GRID_HEADER_VISIBLE = new DefaultProperty<>("headerVisible", Grid.class, Boolean.class, true, 30D);

    public static final Property<Grid, Integer> GRID_FROZEN_COLUMN_COUNT = new DefaultProperty<>("frozenColumnCount", Grid.class, Integer.class, 29D);

    public static final Property<Grid, Boolean> GRID_EDITOR_ENABLED = new DefaultProperty<>("editorEnabled", Grid.class, Boolean.class, true, 28D);

    /**
     * The defaults Save and Cancel are passed as plain strings for the editor button captions.
     */
    public static final Property<Grid, String> GRID_EDITOR_SAVE_CAPTION = new DefaultProperty<>("editorSaveCaption", Grid.class, String.class, "Save", 27D);

    public static final Property<Grid, String> GRID_EDITOR_CANCEL_CAPTION = new DefaultProperty<>("editorCancelCaption", Grid.class, String.class, "Cancel", 26D);

    /**
     * Overrides both getAcceptedValues and getOptions so that only a subset of ContentMode is
     * offered.
     */
    public static final Property<Label, ContentMode> LABEL_CONTENT_MODE = new DefaultProperty<Label, ContentMode>("contentMode", Label.class, ContentMode.class, 57D) {
        @Override
        public List<ContentMode> getAcceptedValues() {
            // Only these three modes are accepted; any other ContentMode constants are left out of
            // the choices.
            return Arrays.asList(ContentMode.TEXT, ContentMode.PREFORMATTED, ContentMode.HTML);
        }

        @Override
        public Map<ContentMode, String> getOptions() {
            // getOptions is built from getAcceptedValues, so the two stay in step. The EnumMap
            // keeps keys in enum declaration order rather than list order. Each label is the
            // constant's name(), so HTML maps to the string HTML.
            Map<ContentMode, String> contentModeOptions = new EnumMap<>(ContentMode.class);
            getAcceptedValues().forEach(contentMode -> contentModeOptions.put(contentMode, contentMode.name()));
            return contentModeOptions;
        }
    };

    public static final Property<TextArea, Integer> TEXTAREA_ROWS = new DefaultProperty<>("rows", TextArea.class, int.class, 38D);

    /**
     * Word wrap passes true as its default, while rows at weight 38 passes none.
     */
    public static final Property<TextArea, Boolean> TEXTAREA_WORDWRAP = new DefaultProperty<>("wordwrap", TextArea.class, boolean.class, true, 56D);

    public static final Property<AbstractTextField, Integer> TEXTFIELD_COLUMNS = new DefaultProperty<>(COLUMNS_PROPERTY_NAME, AbstractTextField.class, int.class, 37D);

    /**
     * Color.WHITE is the default color.
     */
    public static final Property<AbstractColorPicker, Color> COLOR_VALUE = new DefaultProperty<>("color", AbstractColorPicker.class, Color.class, Color.WHITE, 60D);

    /**
     * The four Slider constants orientation, resolution, min and max take weights 60 down to 57;
     * value takes 56, not the 60 used by the other value constants.
     */
    public static final Property<Slider, SliderOrientation> SLIDER_ORIENTATION = new DefaultProperty<>("orientation", Slider.class, SliderOrientation.class, 60D);

    public static final Property<Slider, Integer> SLIDER_RESOLUTION = new DefaultProperty<>("resolution", Slider.class, int.class, 59D);

    public static final Property<Slider, Double> SLIDER_MIN = new DefaultProperty<>("min", Slider.class, double.class, 58D);

    public static final Property<Slider, Double> SLIDER_MAX = new DefaultProperty<>("max", Slider.class, double.class, 57D);

    public static final Property<Slider, Double> SLIDER_VALUE = new DefaultProperty<>(VALUE_PROPERTY_NAME, Slider.class, double.class, 56D);

    /**
     * The color picker flags take descending weights from 58 to 52, except htmlContentAllowed,
     * which sits far lower at 12.
     */
    public static final Property<AbstractColorPicker, Boolean> COLOR_DEFAULT_CAPTION_ENABLED = new DefaultProperty<>("defaultCaptionEnabled", AbstractColorPicker.class, boolean.class, 58D);

    public static final Property<AbstractColorPicker, Boolean> COLOR_HTML_CONTENT_ALLOWED = new DefaultProperty<>("htmlContentAllowed", AbstractColorPicker.class, boolean.class, 12D);

    public static final Property<AbstractColorPicker, AbstractColorPicker.PopupStyle> COLOR_POPUP_STYLE = new DefaultProperty<>("popupStyle", AbstractColorPicker.class, AbstractColorPicker.PopupStyle.class, 57D);

    /**
     * The names rGBVisibility and hSVVisibility are passed exactly as written, with lowercase
     * first letters.
     */
    public static final Property<AbstractColorPicker, Boolean> COLOR_RGB_VISIBILITY = new DefaultProperty<>("rGBVisibility", AbstractColorPicker.class, boolean.class, 56D);

    public static final Property<AbstractColorPicker, Boolean> COLOR_HSV_VISIBILITY = new DefaultProperty<>("hSVVisibility", AbstractColorPicker.class, boolean.class, 55D);

    public static final Property<AbstractColorPicker, Boolean> COLOR_SWATCHES_VISIBILITY = new DefaultProperty<>("swatchesVisibility", AbstractColorPicker.class, boolean.class, 54D);

    public static final Property<AbstractColorPicker, Boolean> COLOR_HISTORY_VISIBILITY = new DefaultProperty<>("historyVisibility", AbstractColorPicker.class, boolean.class, 53D);

    public static final Property<AbstractColorPicker, Boolean> COLOR_TEXTFIELD_VISIBILITY = new DefaultProperty<>("textfieldVisibility", AbstractColorPicker.class, boolean.class, 52D);

    /**
     * At weight 61, inputPrompt is the only value here above 60 apart from COMBOBOX_POPUP_WIDTH at
     * 62.
     */
    public static final Property<AbstractTextField, String> TEXTFIELD_INPUT_PROMPT = new DefaultProperty<>("inputPrompt", AbstractTextField.class, String.class, 61D);

    public static final Property<AbstractTextField, Integer> TEXTFIELD_MAX_LENGTH = new DefaultProperty<>("maxLength", AbstractTextField.class, int.class, 36D);

    /**
     * The default is the four-letter string null, not a Java null reference.
     */
    public static final Property<AbstractTextField, String> TEXTFIELD_NULL_REPRESENTATION = new DefaultProperty<>("nullRepresentation", AbstractTextField.class, String.class, "null", 14D);

    public static final Property<AbstractTextField, Boolean> TEXTFIELD_NULL_SETTING_ALLOWED = new DefaultProperty<>("nullSettingAllowed", AbstractTextField.class, boolean.class, 13D);

    /**
     * Text change mode and timeout carry the lowest weights in the class, 2 and 1.
     */
    public static final Property<AbstractTextField, AbstractTextField.TextChangeEventMode> TEXTFIELD_TEXT_CHANGE_EVENT_MODE = new DefaultProperty<>("textChangeEventMode", AbstractTextField.class,
            AbstractTextField.TextChangeEventMode.class, 2D);

    public static final Property<AbstractTextField, Integer> TEXTFIELD_TEXT_CHANGE_TIMEOUT = new DefaultProperty<>("textChangeTimeout", AbstractTextField.class, int.class, 1D);

    /**
     * Shares the name htmlContentAllowed and weight 12 with COLOR_HTML_CONTENT_ALLOWED, but is
     * bound to Tree with a boxed Boolean and a default of FALSE.
     */
    public static final Property<Tree, Boolean> TREE_HTML_CONTENT_ALLOWED = new DefaultProperty<>("htmlContentAllowed", Tree.class, Boolean.class, Boolean.FALSE, 12D);

    /**
     * A separate inputPrompt constant is needed because the v7 ComboBox is an AbstractSelect, not
     * an AbstractTextField. Null is passed explicitly as its default.
     */
    public static final Property<ComboBox, String> COMBOBOX_INPUT_PROMPT = new DefaultProperty<>("inputPrompt", ComboBox.class, String.class, null, 61D);

    /**
     * Null is passed explicitly as the default. At 62, this is the highest weight of any constant
     * in the class.
     */
    public static final Property<ComboBox, String> COMBOBOX_POPUP_WIDTH = new DefaultProperty<>("popupWidth", ComboBox.class, String.class, null, 62D);
}
