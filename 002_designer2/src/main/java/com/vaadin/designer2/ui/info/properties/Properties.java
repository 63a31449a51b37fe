/*
 * Defines the designer's catalog of component properties as public static constants, and looks up
 * a property by name for a given component. Each constant reads, writes, validates or lists
 * choices for one setting on Vaadin components, or on the layout that holds them. The static
 * initializer at the end reads, by reflection, the public fields of CompatibilityProperties and of
 * this class, keeps every value that is a Property in the read-only ALL collection, and derives
 * MODELATTRIBUTES from ALL. getPropertyByName loads the component and parent classes from their
 * fully qualified names. It then searches ALL first for a parent-linked property, then for a
 * component property, and falls back to a new UserAttributeProperty. Java class initialization
 * runs the static initializer before any static method here, so ALL is filled whenever a lookup
 * runs.
 */
package com.vaadin.designer2.ui.info.properties;

import com.vaadin.data.HasValue;
import com.vaadin.designer2.model.vaadin.ModelMessages;
import com.vaadin.designer2.model.vaadin.grid.BeanGrid;
import com.vaadin.designer2.server.components.GenericAddon;
import com.vaadin.designer2.services.info.Property;
import com.vaadin.designer2.services.info.PropertyValidationResult;
import com.vaadin.designer2.ui.info.properties.compatibility.CompatibilityProperties;
import com.vaadin.server.Resource;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.ValueChangeMode;
import com.vaadin.shared.ui.colorpicker.Color;
import com.vaadin.shared.ui.datefield.DateResolution;
import com.vaadin.shared.ui.datefield.DateTimeResolution;
import com.vaadin.shared.ui.grid.ColumnResizeMode;
import com.vaadin.shared.ui.slider.SliderOrientation;
import com.vaadin.ui.AbstractColorPicker;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractDateField;
import com.vaadin.ui.AbstractEmbedded;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractListing;
import com.vaadin.ui.AbstractLocalDateField;
import com.vaadin.ui.AbstractLocalDateTimeField;
import com.vaadin.ui.AbstractMedia;
import com.vaadin.ui.AbstractMultiSelect;
import com.vaadin.ui.AbstractSingleSelect;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.CheckBoxGroup;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.DateTimeField;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Grid;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Layout;
import com.vaadin.ui.Link;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.RadioButtonGroup;
import com.vaadin.ui.RichTextArea;
import com.vaadin.ui.Slider;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.TwinColSelect;
import com.vaadin.ui.Upload;
import com.vaadin.ui.Video;
import com.vaadin.ui.components.grid.GridSelectionModel;
import com.vaadin.ui.components.grid.MultiSelectionModelImpl;
import com.vaadin.ui.components.grid.NoSelectionModel;
import com.vaadin.ui.components.grid.SingleSelectionModelImpl;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.MethodUtils;

/**
 * Contains all {@link Property} available in the app. Use {@link #ALL} to get
 * all available properties and {@link #getPropertyByName(String, String, String)} for retrieving a {@link Property}
 * by name and the classes of the component itself and its parent component.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class Properties implements Serializable {

  // Used by the PROPERTY_ID constant as its property name. Because it is a String and not a
  // Property, the static initializer reads this public field and then skips it when building ALL.
  public static final String PROPERTY_ID_NAME = "propertyId";
  // Returned by PROPERTY_ID.getAttributeName(). Like PROPERTY_ID_NAME, it is a public non-Property
  // field that the static initializer reads and leaves out of ALL.
  public static final String PROPERTY_ID_ATTRIBUTE_NAME = "data-property-id";

  /*
   * ALL is a collection of properties built out of all properties
   * defined in this and the {@link CompatibilityProperties} classes.
   */
    public static final Collection<Property<Component, Serializable>> ALL;

    // Holds only the ModelAttributeProperty instances found in ALL, such as ITEM_TYPE and
    // PROPERTY_ID, in the iteration order of ALL. It is assigned together with ALL in the static
    // initializer, so it is non-null once the class is initialized.
    public static final Collection<ModelAttributeProperty> MODELATTRIBUTES;

    // Private so the class is never instantiated; all state lives in the static fields.
    private Properties() {
        // static methods and collections
    }

    /**
     * Returns the {@link Property} for the passed {@code name}
     *
     * @param name
     *            the property name
     * @param componentFQN
     *            the fully-qualified-name of the component that this property belongs to.
     * @param parentComponentFQN
     *            the fully-qualified-name of the parent component, to find special properties
     *            linked to it
     * @return the {@link Property}
     */
    public static Property<Component, Serializable> getPropertyByName(String name, String componentFQN, String parentComponentFQN) {

        // A null parent name gives a null class, which makes the parent search below return empty
        // at once. A parent name that cannot be loaded gives GenericAddon.class instead.
        Class<?> parentComponentClass = getParentComponentClass(parentComponentFQN);
        // A component name that cannot be loaded falls back to GenericAddon.class. Add-on
        // components therefore still receive the properties accepted for GenericAddon, such as
        // CONTENT.
        Class<?> componentClass = getComponentClass(componentFQN);

        // Precedence runs parent property, then component property, then a new
        // UserAttributeProperty, so a name matched on both sides resolves to the parent one.
        // Example: for "caption" on a Button with a null parent, the parent search is skipped and
        // CAPTION is returned if its isValidClass accepts Button. A name that no constant in ALL
        // matches becomes a UserAttributeProperty. Each fallback is inside orElseGet, so the
        // component search and the new object happen only when the earlier step misses.
        return getParentProperty(name, parentComponentClass)
                .orElseGet(() -> (Property) getComponentProperty(name, (Class<Component>)componentClass)
                        .orElseGet(() -> new UserAttributeProperty(name)));
    }

    private static Optional<Property<Component, Serializable>> getParentProperty(String name,
            Class<?> parentComponentClass) {

        // Without a parent class no parent property can apply, so ALL is not scanned.
        if (parentComponentClass == null) {
            return Optional.empty();
        }
        // Returns the first property, in ALL order, that meets three conditions. Its name must
        // match, it must report isParentProperty, and its declared parent class must be the
        // parent's class or a supertype of it. The cast to ParentProperty depends on
        // isParentProperty being true only for ParentProperty instances.
        return ALL.stream()
                .filter(property -> property.getName().equals(name))
                .filter(Property::isParentProperty)
                .filter(property -> ((ParentProperty<Component, Serializable>) property)
                        .getParentClass().isAssignableFrom(parentComponentClass))
                .findFirst();
    }

    private static Optional<Property<Component, Serializable>> getComponentProperty(String name,
                                                                                    Class<Component> componentClass) {
        // Several constants share a name, so isValidClass is what picks between them. Examples are
        // "rows" for GridLayout, TextArea and AbstractMultiSelect, "columns" for GridLayout and
        // text fields, and "itemType" for listings and Grid. When more than one accepts the class,
        // the first match in ALL order wins.
        return ALL.stream()
                .filter(property -> property.getName().equals(name))
                .filter(property -> property.isValidClass(componentClass))
                .findFirst();
    }

    // Loads through the class loader of Properties, so component classes must be visible to it. A
    // ClassNotFoundException maps to GenericAddon.class instead of failing the lookup.
    private static Class<?> getComponentClass(String componentFQN) {
        try {
            return Properties.class.getClassLoader().loadClass(componentFQN);
        }catch (ClassNotFoundException cnfe){
            //unknown class, fall back to the GenericAddon
            return GenericAddon.class;
        }
    }

    // Returns null only for a null name. A name that cannot be loaded maps to GenericAddon.class,
    // which then goes through the parent-class check in getParentProperty like any loaded class.
    private static Class<?> getParentComponentClass(String parentComponentFQN){
        if(parentComponentFQN == null)
            return null;
        try {
            return Properties.class.getClassLoader().loadClass(parentComponentFQN);
        }catch (ClassNotFoundException cnfe){
            //unknown class, fall back to the GenericAddon
            return GenericAddon.class;
        }
    }

    // Failure message shared by DATEFIELD_VALUE and DATETIMEFIELD_VALUE. It is private, and
    // Class.getFields returns only public fields, so the static initializer never sees it.
    private static final String DATE_OUT_OF_ALLOWED_RANGE = "Date is out of allowed range";

    /**
     *  Shared properties for Components
     */
    public static final Property<Component, String> CAPTION = new
            DefaultProperty<Component, String>("caption", String
                    .class, 64) {
                // The value is transformed before the inherited setter runs, and the result
                // depends on where the component sits.
                @Override
                public void setValue(final Component component, final Serializable value) {

                    // The parent is read at call time. A FormLayout child keeps an empty caption
                    // as "". Under any other parent, defaultIfEmpty turns "" into null, while "OK"
                    // and null pass through unchanged.
                    if (component.getParent() instanceof FormLayout) {
                        super.setValue(component, value);
                    } else {
                        super.setValue(component,
                                (Serializable) StringUtils
                                        .defaultIfEmpty((String) value,
                                                null));
                    }
                }
            };
    public static final Property<AbstractComponent, Boolean> CAPTION_AS_HTML = new
            DefaultProperty<>("captionAsHtml", boolean.class, 62);
    public static final Property<Component, String> PRIMARY_STYLE_NAME = new
            DefaultProperty<>("primaryStyleName", String.class, 6);
    public static final Property<Component, String> GRIDLAYOUT_POSITION = new
            GridLayoutPositionProperty(33);
    public static final Property<Component, Float> GRIDLAYOUT_COLUMN_EXPAND_RATIO = new
    ColumnExpandRatioProperty(22);
    public static final Property<Component, Float> GRIDLAYOUT_ROW_EXPAND_RATIO = new
    RowExpandRatioProperty(23);
    public static final Property<Component, Alignment> COMPONENT_ALIGNMENT = new
            ParentProperty<Component, Alignment>("componentAlignment", Alignment
                    .class, 33) {
                // Refused for a component that sits inside a FormLayout; this check runs before
                // the inherited validity test.
                @Override
                public boolean isValid(final Component component) {
                    return !ParentProperty.isInsideFormLayout(component) &&
                            super.isValid(component);
                }

                // The nine fixed Alignment constants, listed from the top row to the bottom row
                // and from left to right within each row.
                @Override
                public List<Alignment> getAcceptedValues() {
                    return Arrays.asList(Alignment.TOP_LEFT, Alignment.TOP_CENTER,
                            Alignment.TOP_RIGHT, Alignment.MIDDLE_LEFT,
                            Alignment.MIDDLE_CENTER, Alignment.MIDDLE_RIGHT,
                            Alignment.BOTTOM_LEFT, Alignment.BOTTOM_CENTER,
                            Alignment.BOTTOM_RIGHT);
                }

                // A LinkedHashMap keeps the options in insertion order, the same order as
                // getAcceptedValues. Each constant is labelled with its constant name.
                @Override
                public Map<Alignment, String> getOptions() {
                    Map<Alignment, String> alignmentOptions = new LinkedHashMap<>
                            ();
                    alignmentOptions.put(Alignment.TOP_LEFT, "TOP_LEFT");
                    alignmentOptions.put(Alignment.TOP_CENTER, "TOP_CENTER");
                    alignmentOptions.put(Alignment.TOP_RIGHT, "TOP_RIGHT");
                    alignmentOptions.put(Alignment.MIDDLE_LEFT, "MIDDLE_LEFT");
                    alignmentOptions.put(Alignment.MIDDLE_CENTER, "MIDDLE_CENTER");
                    alignmentOptions.put(Alignment.MIDDLE_RIGHT, "MIDDLE_RIGHT");
                    alignmentOptions.put(Alignment.BOTTOM_LEFT, "BOTTOM_LEFT");
                    alignmentOptions.put(Alignment.BOTTOM_CENTER, "BOTTOM_CENTER");
                    alignmentOptions.put(Alignment.BOTTOM_RIGHT, "BOTTOM_RIGHT");
                    return alignmentOptions;
                }

                // Narrows the inherited parent-class test by also excluding FormLayout and its
                // subclasses. This mirrors the component-side isValid check.
                @Override
                public boolean isParentClassValid(final Class<? extends Component> clazz) {
                    return super.isParentClassValid(clazz)
                            && !FormLayout.class.isAssignableFrom(clazz); // Alignment is
                    // not available in FormLayout
                }
            };
    /**
     * Value properties
     */
    public static final Property<AbstractTextField, String> TEXTFIELD_VALUE = new
            ValueProperty<>(AbstractTextField.class, String.class);
    // Value properties such as this one are built from a component class and a value type only,
    // without a separate name argument.
    public static final Property<RichTextArea, String> RTA_VALUE = new
            ValueProperty<>(RichTextArea.class, String.class);
    public static final Property<Label, String> LABEL_VALUE = new
            ValueProperty<>(Label.class, String.class);
    public static final Property<CheckBox, Boolean> CHECKBOX_VALUE = new
            ValueProperty<>(CheckBox.class, Boolean.class);
    public static final Property<ProgressBar, Float> PROGRESSBAR_VALUE = new
            ValueProperty<>(ProgressBar.class, float.class);
    public static final Property<ProgressBar, Boolean> PROGRESSBAR_INDETERMINATE = new DefaultProperty<>(
            "indeterminate", ProgressBar.class, boolean.class, 60);
    public static final Property<AbstractSingleSelect, String> SINGLESELECT_VALUE = new
            ValueProperty<>(AbstractSingleSelect.class, String.class);
    public static final Property<Slider, SliderOrientation> SLIDER_ORIENTATION = new DefaultProperty<>(
            "orientation", Slider.class, SliderOrientation.class, 60);
    public static final Property<Slider, Integer> SLIDER_RESOLUTION = new DefaultProperty<>("resolution",
            Slider.class, int.class, 59);
    public static final Property<Slider, Double> SLIDER_MIN = new DefaultProperty<>("min", Slider.class,
            double.class, 58);
    public static final Property<Slider, Double> SLIDER_MAX = new DefaultProperty<>("max", Slider.class,
            double.class, 57);
    public static final Property<Slider, Double> SLIDER_VALUE = new ValueProperty<>(Slider.class,
            Double.class);
    public static final Property<AbstractComponent, String> DESCRIPTION = new DefaultProperty<>("description",
            String.class, 62);
    // Reads and writes the component's own id directly through getId and setId, instead of going
    // through an inherited accessor.
    public static final Property<Component, String> DOM_ID = new DefaultProperty<Component, String>("domId",
            String.class, 7) {
        @Override
        public String getValue(final Component component) {
            return component.getId();
        }

        // A blank value such as "" or "   " clears the id to null rather than storing whitespace.
        // Any other value is stored exactly as given, without trimming.
        @Override
        public void setInternalValue(final Component component, final String value) {
            if (StringUtils.isBlank(value)) {
                component.setId(null);
            } else {
                component.setId(value);
            }
        }

        // Accepted for every component, bypassing the inherited validity rules.
        @Override
        public boolean isValid(Component component) {
            return true;
        }
    };
    public static final NameProperty NAME = new NameProperty(68);
    public static final ModelAttributeProperty ITEM_TYPE = new
            ModelAttributeProperty("itemType", "java.lang.String", 59) {
                // Valid for AbstractListing subclasses except Grid, which GRID_ITEM_TYPE covers
                // under the same "itemType" name. Without the Grid exclusion, both constants would
                // accept a Grid, and ALL order alone would choose between them.
                @Override
                public boolean isValidClass(
                        final Class<? extends Component> clazz) {
                    return AbstractListing.class.isAssignableFrom(
                            clazz) && !Grid.class
                            .isAssignableFrom(clazz);
                }

                // The model attribute for the item type is stored under "data-item-type".
                @Override
                public String getAttributeName() {
                    return "data-item-type";
                }
            };
    // Grid counterpart of ITEM_TYPE. It acts on the component itself instead of a model attribute,
    // and it only does so when the Grid is a BeanGrid.
    public static final Property<Grid, String> GRID_ITEM_TYPE = new
            DefaultProperty<Grid, String>("itemType", Grid.class,
                            String.class, "", 59) {
                // For a BeanGrid, the bean type is set first. Columns are then resolved from that
                // type and rebuilt from the resulting property set; reversing these steps would
                // build columns from the old type. For a plain Grid the value is dropped with no
                // effect.
                @Override
                protected void setInternalValue(Grid component, String value) {
                    if (component instanceof BeanGrid) {
                        BeanGrid beanGrid = (BeanGrid) component;
                        beanGrid.setBeanType(value);
                        beanGrid.resolveColumnsFromBean();
                        beanGrid.resetColumnsFromPropertySet();
                    }
                }

                // Accepts any Grid, including ones that are not a BeanGrid, even though only a
                // BeanGrid reacts to a new value.
                @Override
                public boolean isValid(Component component) {
                    return component instanceof Grid;
                }

                // Returns what BeanGrid.getBeanTypeClass reports, and null for any other Grid, so
                // a plain Grid always shows an empty item type.
                @Override
                public String getValue(Grid component) {
                    if (component instanceof BeanGrid) {
                        BeanGrid beanGrid = (BeanGrid) component;
                        return beanGrid.getBeanTypeClass();
                    }
                    return null;
                }
            };
    // Model attribute named by PROPERTY_ID_NAME and stored under PROPERTY_ID_ATTRIBUTE_NAME.
    public static final ModelAttributeProperty PROPERTY_ID = new
            ModelAttributeProperty(PROPERTY_ID_NAME, 59) {
                // Applies to any component class that implements HasValue.
                @Override
                public boolean isValidClass(
                        final Class<? extends Component> clazz) {
                    return HasValue.class.isAssignableFrom(clazz);
                }

                @Override
                public String getAttributeName() {
                    return PROPERTY_ID_ATTRIBUTE_NAME;
                }
            };
    // Model-only property named "content", offered for add-ons, menu bars and listings.
    public static final ModelOnlyProperty<Component, String> CONTENT = new ModelOnlyProperty<Component, String>("content",
            Component.class, String.class, 58) {
        // GenericAddon is included so that components whose class cannot be loaded still expose
        // content, since getComponentClass maps those to GenericAddon.
        @Override
        public boolean isValidClass(Class<? extends Component> clazz) {
            return GenericAddon.class.isAssignableFrom(clazz)
                    || MenuBar.class.isAssignableFrom(clazz)
                    || AbstractListing.class.isAssignableFrom(clazz);
        }
    };

    /**
     * Properties for Embedded and AbstractEmbedded
     */
    public static final Property<Embedded, String> EMBEDDED_ARCHIVE = new DefaultProperty<>(
            "archive", Embedded.class, String.class, 50);
    public static final Property<Embedded, String> EMBEDDED_CLASSID = new DefaultProperty<>(
            "classId", Embedded.class, String.class, 49);
    public static final Property<Embedded, String> EMBEDDED_CODEBASE = new DefaultProperty<>(
            "codebase", Embedded.class, String.class, 48);
    public static final Property<Embedded, String> EMBEDDED_CODETYPE = new DefaultProperty<>(
            "codetype", Embedded.class, String.class, 47);
    public static final Property<Embedded, String> EMBEDDED_MIME_TYPE = new DefaultProperty<>(
            "mimeType", Embedded.class, String.class, 51);
    public static final ResourceProperty<AbstractEmbedded> EMBEDDED_SOURCE = new ResourceProperty<>(
            "source", AbstractEmbedded.class, String.class, 53);
    public static final DefaultProperty<AbstractEmbedded, String> EMBEDDED_ALTERNATE_TEXT = new
            DefaultProperty<>("alternateText", AbstractEmbedded
            .class, String.class, 54);

    /**
     * Properties for Embedded
     */
    public static final Property<Embedded, String> EMBEDDED_STANDBY = new DefaultProperty<Embedded, String>(
            "standby", Embedded.class, String.class, 46);
    public static final Property<Embedded, Integer> EMBEDDED_TYPE = new DefaultProperty<Embedded, Integer>(
            "type", Embedded.class, int.class, 52) {
        // Restricts the accepted values to the single value 0.
        @Override
        public List<Integer> getAcceptedValues() {
            return Collections.singletonList(0);
        }
    };

    /**
     * Properties for AbstractMedia
     */
    public static final ResourceProperty<AbstractMedia> MEDIA_SOURCES = new ResourceProperty<AbstractMedia>(
            "sources", AbstractMedia.class, Resource[].class, 53) {
        @Override
        public void setValue(AbstractMedia component, Serializable value) {
            // Any failure, in parsing or in the reflective call, is rethrown as
            // CannotSetValueException carrying the component, the property name and the value.
            try {
                // The (Object) cast makes invoke pass one null argument instead of treating null
                // as the whole varargs array. A null value therefore reaches the setter as null.
                if (value == null) {
                    getSetterMethod(component).invoke(component, (Object) null);
                    return;
                }
                // StringUtils.split treats every character of the separator string as a delimiter
                // and drops empty tokens, so blank lines vanish. With "\n" as the separator,
                // "a\n\nb" gives [a, b].
                String[] stringResources = StringUtils.split((String) value, System.lineSeparator());
                List<Resource> listResource = new ArrayList<>();
                for (String string : stringResources) {
                    // Lines that getResource cannot turn into a Resource come back as null and are
                    // skipped, so they drop out of the stored sources.
                    Resource resource = ResourceProperty.getResource(string);
                    if (resource != null) {
                        listResource.add(resource);
                    }
                }
                // Wrapping the array in Object[] passes it as a single argument to the setter.
                // Otherwise invoke would spread the Resource elements as separate arguments.
                getSetterMethod(component).invoke(component, new Object[]{listResource
                        .toArray(new Resource[listResource.size()])});
            } catch (Exception e) {
                throw new DefaultProperty.CannotSetValueException(component, getName(), value, e);
            }
        }

        @Override
        public String getValue(AbstractMedia component) {
            try {
                // Finds an accessible no-argument getter named by getGetterName on the runtime
                // class. If no getter matches, the call fails and is reported as
                // CannotGetValueException.
                Method getterMethod = MethodUtils.getMatchingAccessibleMethod(component.getClass(),
                        getGetterName(), new Class<?>[0]);
                // The getter's result is treated as a List of Resource, unlike the array that the
                // setter takes.
                List<Resource> listResources = (List<Resource>) getterMethod.invoke(component);
                ArrayList<String> listStringResources = new ArrayList<>();
                // Each Resource becomes one line through getResourceString, in list order.
                for (Resource res : listResources) {
                    listStringResources.add(ResourceProperty.getResourceString(res));
                }
                // Joined with the same line separator that setValue splits on, so a value read
                // here can be written back line by line.
                return StringUtils.join(listStringResources, System.lineSeparator());
            } catch (Exception e) {
                throw new DefaultProperty.CannotGetValueException(component, getName(), e);
            }
        }
    };
    public static final Property<AbstractMedia, Boolean> MEDIA_SHOW_CONTROLS = new DefaultProperty("showControls",
            AbstractMedia.class, boolean.class, 52);
    public static final Property<AbstractMedia, Boolean> MEDIA_AUTOPLAY = new DefaultProperty<>(
            "autoplay", AbstractMedia.class, boolean.class, 51);
    public static final Property<AbstractMedia, Boolean> MEDIA_MUTED = new DefaultProperty<>(
            "muted", AbstractMedia.class, boolean.class, 50);
    public static final Property<AbstractMedia, String> MEDIA_ALT_TEXT = new DefaultProperty<>(
            "altText", AbstractMedia.class, String.class, 49);

    /**
     * Properties for ColorPicker
     */
    public static final Property<AbstractColorPicker, Color> COLOR_VALUE = new
            ValueProperty<>(AbstractColorPicker.class, Color
                    .class, Color.WHITE);
    public static final Property<AbstractColorPicker, Boolean>
            COLOR_DEFAULT_CAPTION_ENABLED =
            new DefaultProperty(
                    "defaultCaptionEnabled",
                    AbstractColorPicker.class, boolean.class, 58);
    public static final Property<AbstractColorPicker,
            AbstractColorPicker.PopupStyle> COLOR_POPUP_STYLE = new DefaultProperty(
            "popupStyle", AbstractColorPicker.class, AbstractColorPicker.PopupStyle.class, 57);
    public static final Property<AbstractColorPicker, Boolean> COLOR_RGB_VISIBILITY = new DefaultProperty(
            "rGBVisibility", AbstractColorPicker.class, boolean.class, 56);
    public static final Property<AbstractColorPicker, Boolean> COLOR_HSV_VISIBILITY = new DefaultProperty(
            "hSVVisibility", AbstractColorPicker.class, boolean.class, 55);
    public static final Property<AbstractColorPicker, Boolean> COLOR_SWATCHES_VISIBILITY = new DefaultProperty(
            "swatchesVisibility", AbstractColorPicker.class, boolean.class, 54);
    public static final Property<AbstractColorPicker, Boolean> COLOR_HISTORY_VISIBILITY = new DefaultProperty(
            "historyVisibility", AbstractColorPicker.class, boolean.class, 53);
    public static final Property<AbstractColorPicker, Boolean> COLOR_TEXTFIELD_VISIBILITY = new DefaultProperty(
            "textfieldVisibility", AbstractColorPicker.class, boolean.class, 52);

    /**
     * Properties particular to different component types
     */
    public static final Property<Component, Boolean> ENABLED = new DefaultProperty<>(
            "enabled", boolean.class, 10);
    // Same FormLayout rule as COMPONENT_ALIGNMENT: refused for components inside a FormLayout and
    // for FormLayout parent classes.
    public static final Property<Component, Float> EXPAND_RATIO = new
            ParentProperty<Component, Float>("expandRatio", float.class, 32) {
                @Override
                public boolean isValid(final Component component) {
                    return !ParentProperty.isInsideFormLayout(component) &&
                            super.isValid(component);
                }

                @Override
                public boolean isParentClassValid(final Class<? extends Component> clazz) {
                    return super.isParentClassValid(clazz)
                            && !FormLayout.class.isAssignableFrom(clazz); // Expand
                    // ratio
                    // is
                    // not
                    // available
                    // in
                    // FormLayout
                }
            };
    public static final Property<AbstractField, Boolean> FIELD_INVALID_ALLOWED = new
            DefaultProperty<>("invalidAllowed", AbstractField
                    .class, boolean.class, 4);
    public static final Property<AbstractField, Boolean> FIELD_INVALID_COMMITTED = new
            DefaultProperty<>("invalidCommitted", AbstractField
                    .class, boolean.class, 3);
    public static final Property<AbstractField, Boolean> VALIDATION_VISIBLE = new DefaultProperty<>(
            "validationVisible", AbstractField.class, Boolean.class, Boolean.FALSE, 17);
    public static final Property<AbstractField, String> FIELD_REQUIRED_ERROR = new
            DefaultProperty<>("requiredError", AbstractField.class, String
                    .class, 24);
    public static final Property<Grid, ColumnResizeMode> GRID_COLUMN_RESIZE_MODE = new
            DefaultProperty<>("columnResizeMode",
            Grid.class, ColumnResizeMode.class, ColumnResizeMode.ANIMATED, 31);
    public static final Property<Grid, Boolean> GRID_HEADER_VISIBLE = new DefaultProperty<>(
            "headerVisible", Grid.class, Boolean.class, Boolean.TRUE, 30);
    public static final Property<Grid, Integer> GRID_FROZEN_COLUMN_COUNT = new DefaultProperty<>(
            "frozenColumnCount", Grid.class, Integer.class, 29);
    public static final Property<Grid, Boolean> GRID_EDITOR_ENABLED = new DefaultProperty<>(
            "editorEnabled", Grid.class, Boolean.class, Boolean.TRUE, 28);
    public static final Property<Grid, String> GRID_EDITOR_SAVE_CAPTION = new DefaultProperty
            ("editorSaveCaption", Grid.class, String.class, "Save", 27);
    public static final Property<Grid, String> GRID_EDITOR_CANCEL_CAPTION = new DefaultProperty
            ("editorCancelCaption", Grid.class, String.class, "Cancel", 26);
    public static final Property<Grid, Boolean> GRID_COLUMN_REORDER_ALLOWED = new DefaultProperty<>(
            "columnReorderingAllowed", Grid.class, boolean.class, Boolean.FALSE, 30);
    public static final Property<Grid, Grid.SelectionMode> GRID_SELECTION_MODE = new DefaultProperty<Grid, Grid
            .SelectionMode>("selectionMode", Grid.class, Grid.SelectionMode.class, Grid.SelectionMode.SINGLE, 31) {
        // Valid for any Grid instance, replacing the inherited component check.
        @Override
        public boolean isValid(final Component component) {
            return component instanceof Grid;
        }

        // Maps the current selection model back to a mode by exact class equality, so only the
        // three listed implementations are recognised. A subclass of any of them, or any other
        // model, yields null.
        @Override
        public Grid.SelectionMode getValue(final Grid component) {
            GridSelectionModel selectionModel = component.getSelectionModel();
            Grid.SelectionMode mode = null;
            if (selectionModel.getClass().equals(SingleSelectionModelImpl.class)) {
                mode = Grid.SelectionMode.SINGLE;
            } else if (selectionModel.getClass().equals(MultiSelectionModelImpl.class)) {
                mode = Grid.SelectionMode.MULTI;
            } else if (selectionModel.getClass().equals(NoSelectionModel.class)) {
                mode = Grid.SelectionMode.NONE;
            }
            return mode;
        }
    };
    public static final Property<GridLayout, Integer> GRIDLAYOUT_COLUMNS = new DefaultProperty<GridLayout, Integer>("columns",
            GridLayout.class, int.class, 37) {
        // A null value passes. A count of 0 or below fails with a message, and 1 or more succeeds.
        // GRIDLAYOUT_ROWS below applies the same rule to rows.
        @Override
        public PropertyValidationResult validateTyped(GridLayout component, Integer value) {
            if (value != null && value <= 0) {
                return new PropertyValidationResult(false, "GridLayout must have at least 1 column");
            }
            return PropertyValidationResult.SUCCESS;
        }
    };
    // Shares the name "rows" with TEXTAREA_ROWS and LIST_SELECT_ROWS. getComponentProperty tells
    // them apart through isValidClass.
    public static final Property<GridLayout, Integer> GRIDLAYOUT_ROWS = new DefaultProperty<GridLayout, Integer>("rows",
            GridLayout.class, int.class, 38) {
        @Override
        public PropertyValidationResult validateTyped(GridLayout component, Integer value) {
            if (value != null && value <= 0) {
                return new PropertyValidationResult(false, "GridLayout must have at least 1 row");
            }
            return PropertyValidationResult.SUCCESS;
        }
    };
    public static final Property<Component, String> HEIGHT = new SizeProperty<>(
            "height", 41);
    public static final Property<Component, String> ICON = new ResourceProperty<>(
            "icon", 66);
    public static final Property<Button, String> ICON_ALTERNATE_TEXT = new DefaultProperty<>("iconAlternateText",
            Button.class, String.class, 65);
    public static final Property<Button, Boolean> BUTTON_DISABLE_ON_CLICK = new DefaultProperty<>("disableOnClick",
            Button.class, boolean.class, 55);
    //Displays the label as HTML (the alternative is to display it as TEXT or Preformatted text
    public static final Property<Label, ContentMode> LABEL_CONTENT_MODE = new DefaultProperty<Label, ContentMode>(
            "contentMode", Label.class, ContentMode.class, 57) {

        // Restricts the choices to TEXT, PREFORMATTED and HTML.
        @Override
        public List<ContentMode> getAcceptedValues() {
            return Arrays.asList(new ContentMode[]{ContentMode.TEXT, ContentMode.PREFORMATTED, ContentMode.HTML});
        }

        // An EnumMap iterates in enum declaration order, not in the order of getAcceptedValues.
        // Each mode is labelled with its constant name.
        @Override
        public Map<ContentMode, String> getOptions() {
            Map<ContentMode, String> contentModeOptions = new EnumMap<>(ContentMode.class);
            getAcceptedValues().forEach(contentMode -> contentModeOptions.put(contentMode, contentMode.name()));
            return contentModeOptions;
        }
    };

    // Represents all margins of a layout as one integer bit mask taken from MarginInfo. It is
    // offered for any class that implements Layout.MarginHandler.
    public static final Property<Component, Integer> MARGIN = new DefaultProperty<Component, Integer> ("margin", Integer.class, 44) {
        @Override
        public Integer getValue(final Component component) {
        	// The cast assumes isValid has accepted the component; a component that is not a
        	// MarginHandler would throw ClassCastException here.
        	Layout.MarginHandler marginHandler = (Layout.MarginHandler)component;
        	MarginInfo marginInfo = marginHandler.getMargin(); 
        	return marginInfo.getBitMask();
        }

        @Override
        public void setInternalValue(final Component component, final Integer value) {
            Layout.MarginHandler marginHandler = (Layout.MarginHandler) component;
            if (value != null) {
                // A non-null mask is turned back into a MarginInfo, so getValue and
                // setInternalValue exchange the same bit mask. A null value turns every margin off
                // through setMargin(false).
                marginHandler.setMargin(new MarginInfo(value.intValue()));
            } else {
                marginHandler.setMargin(false);
            }
        }

        // Validity depends only on the runtime class, so this delegates to isValidClass.
        @Override
        public boolean isValid(final Component component) {
            return isValidClass(component.getClass());
        }

        @Override
        public boolean isValidClass(final Class<? extends Component> clazz) {
            return Layout.MarginHandler.class.isAssignableFrom(clazz);
        }
        
    };
    public static final Property<Component, String> POSITION = new
            AbsoluteLayoutPositionProperty(35);
    public static final Property<Component, Boolean> READ_ONLY = new DefaultProperty<>(
            "readOnly", boolean.class, 9);
    public static final Property<Component,Boolean> SPACING = new DefaultProperty<Component,Boolean>("spacing", Boolean.class, 43){
        // Offered only for components that implement Layout.SpacingHandler.
        @Override
        public boolean isValidClass(Class<? extends Component> clazz){
          return Layout.SpacingHandler.class.isAssignableFrom(clazz);
        }
    };
    // Split position as a size string, parsed with SizeProperty.CssSize and limited to pixel and
    // percentage units.
    public static final Property<AbstractSplitPanel, String> SPLIT_POSITION = new
            SizeProperty<AbstractSplitPanel>("splitPosition", 21) {
                @Override
                public boolean isValidClass(Class<? extends AbstractSplitPanel> clazz) {
                    return AbstractSplitPanel.class.isAssignableFrom(clazz);
                }

                // A value that fromString cannot parse leaves the split position unchanged without
                // an error, because a null result skips the setter.
                @Override
                public void setInternalValue(AbstractSplitPanel component, String value) {
                    SizeProperty.CssSize cssSize = SizeProperty.CssSize.fromString(value);
                    if (cssSize != null)
                        component.setSplitPosition(cssSize.getValue(), cssSize.getUnit());
                }

                // Builds the name of the units getter from capitalizedName with a "Unit" suffix.
                // For a capitalized name of SplitPosition, this gives getSplitPositionUnit.
                @Override
                protected String getUnitsMethodName() {
                    return "get" + capitalizedName + "Unit";
                }

                // Format is checked before unit, so fromString below only runs on strings that
                // isValidCssSize accepts. A well-formed size in any unit other than pixels or
                // percentage passes the first check and fails the second.
                @Override
                protected PropertyValidationResult validateTyped(AbstractSplitPanel component, String value) {
                    if (!SizeProperty.CssSize.isValidCssSize(value)) {
                        return new PropertyValidationResult(false, ModelMessages.SplitPanel_splitPosition_format);
                    }
                    SizeProperty.CssSize cssSize = SizeProperty.CssSize.fromString(value);
                    //SplitPanel supports only pixels and percentages
                    if (!(cssSize.getUnit() == Sizeable.Unit.PERCENTAGE || cssSize.getUnit() == Sizeable.Unit.PIXELS))
                        return new PropertyValidationResult(false, ModelMessages.SplitPanel_splitPosition_wrong_unit);
                    return PropertyValidationResult.SUCCESS;
                }
            };
    public static final Property<AbstractSplitPanel, Boolean> SPLIT_PANEL_LOCKED = new DefaultProperty<>(
            "locked", AbstractSplitPanel.class, Boolean.class, Boolean.FALSE, 18);
    public static final Property<Component, String> STYLE_NAME = new DefaultProperty<>(
            "styleName", String.class, 67);
    // Caption of the tab that holds the component. It is read from and written to the parent
    // TabSheet, not the component.
    public static final Property<Component, String> TAB_CAPTION = new TabSheetProperty<String>("tabCaption",
            String.class, 39) {
        @Override
        public String getValue(Component component) {
            // Assumes the component's parent is a TabSheet; the cast fails for any other parent.
            TabSheet tabsheet = (TabSheet) component.getParent();
            return tabsheet.getTab(component).getCaption();
        }

        @Override
        public void setInternalValue(Component component, String value) {
            TabSheet tabsheet = (TabSheet) component.getParent();
            tabsheet.getTab(component).setCaption(value);
        }
    };
    public static final Property<Component, String> TAB_ICON = new TabSheetProperty<String>("tabIcon",
            String.class, 40) {
        // The tab icon is a Resource, shown as text through ResourceProperty.getResourceString;
        // setInternalValue converts back with getResource.
        @Override
        public String getValue(Component component) {
            TabSheet tabsheet = (TabSheet) component.getParent();
            Resource resource = tabsheet.getTab(component).getIcon();
            return ResourceProperty.getResourceString(resource);
        }

        @Override
        public void setInternalValue(Component component, String value) {
            TabSheet tabsheet = (TabSheet) component.getParent();
            // A string that getResource cannot resolve yields null, and that null is set as the
            // tab icon.
            Resource resource = ResourceProperty.getResource(value);
            tabsheet.getTab(component).setIcon(resource);
        }
    };
    public static final Property<Component, Integer> TAB_INDEX = new DefaultProperty<>(
            "tabIndex", int.class, 45);
    public static final Property<TabSheet, Boolean> TABSHEET_TABS_VISIBLE = new DefaultProperty<>(
            "tabsVisible", boolean.class, Boolean.FALSE, 16);
    public static final Property<Component, Boolean> TABSHEET_TAB_CAPTIONS_AS_HTML = new DefaultProperty<>(
            "tabCaptionsAsHtml", Boolean.class, 15);
    public static final Property<TextArea, Integer> TEXTAREA_ROWS = new DefaultProperty<>(
            "rows", TextArea.class, int.class, 38);

    // Distinct from TEXT_AREA_WORD_WRAP, whose name is "wordWrap", because name matching uses
    // case-sensitive equals.
    public static final Property<TextArea, Boolean> TEXTAREA_WORDWRAP = new DefaultProperty<>(
            "wordwrap", TextArea.class, boolean.class, Boolean.TRUE, 56);

    // Shares the name "columns" with GRIDLAYOUT_COLUMNS; isValidClass decides which one applies to
    // a component.
    public static final Property<AbstractTextField, Integer> TEXTFIELD_COLUMNS = new DefaultProperty<>(
            "columns", AbstractTextField.class, int.class, 37);
    public static final Property<AbstractMultiSelect, Integer> LIST_SELECT_ROWS = new DefaultProperty<>(
            "rows", AbstractMultiSelect.class, int.class, 38);
    public static final ResourceProperty<Video> VIDEO_POSTER = new ResourceProperty<>("poster",
            Video.class, 53);
    public static final Property<AbstractTextField, String> TEXTFIELD_INPUT_PROMPT = new DefaultProperty<>(
            "inputPrompt", AbstractTextField.class, String.class, 61);
    public static final Property<AbstractTextField, Integer> TEXTFIELD_MAX_LENGTH = new DefaultProperty<>(
            "maxLength", AbstractTextField.class, int.class, 36);
    public static final Property<AbstractTextField, String> TEXTFIELD_NULL_REPRESENTATION = new
            DefaultProperty<>(
            "nullRepresentation", AbstractTextField.class, String.class, "null", 14);
    public static final Property<AbstractTextField, Boolean> TEXTFIELD_NULL_SETTING_ALLOWED
            = new DefaultProperty<>(
            "nullSettingAllowed", AbstractTextField.class, boolean.class, 13);
    public static final Property<AbstractTextField, Integer>
            TEXTFIELD_TEXT_CHANGE_TIMEOUT = new DefaultProperty<>(
            "textChangeTimeout", AbstractTextField.class, int.class, 1);
    public static final Property<Component, Boolean> VISIBLE = new DefaultProperty<>(
            "visible", boolean.class, 11);
    public static final Property<Component, String> WIDTH = new SizeProperty<>(
            "width", 42);
    public static final ResourceProperty<Link> LINK_RESOURCE = new ResourceProperty<>("resource",
            Link.class, 54);

    // Shares the name "inputPrompt" with TEXTFIELD_INPUT_PROMPT; the two are separated by
    // component class during lookup.
    public static final Property<ComboBox, String> COMBOBOX_INPUT_PROMPT = new DefaultProperty<>(
            "inputPrompt", ComboBox.class, String.class, null, 62);
    public static final Property<ComboBox, String> COMBOBOX_POPUP_WIDTH = new DefaultProperty<>(
            "popupWidth", ComboBox.class, String.class, null, 63);
    public static final Property<ComboBox, Boolean> COMBOBOX_TEXT_INPUT_ALLOWED = new
            DefaultProperty<>(
            "textInputAllowed", ComboBox.class, boolean.class, 30);
    public static final Property<ComboBox, Integer> COMBOBOX_PAGE_LENGTH = new DefaultProperty<>(
            "pageLength", ComboBox.class, int.class, 30);
    public static final Property<ComboBox, Boolean>
            COMBOBOX_SCROLL_TO_SELECTED_ITEM = new DefaultProperty<>(
            "scrollToSelectedItem", ComboBox.class, boolean.class, 30);

    public static final Property<AbstractComponent, Boolean> RESPONSIVE = new DefaultProperty<>(
            "responsive", AbstractComponent.class, Boolean.class, Boolean.FALSE, 8);
    public static final Property<Component, Boolean>
            CHECKBOXGROUP_HTML_CONTENT_ALLOWED =
            new DefaultProperty("htmlContentAllowed", boolean.class, 30) {
                // Applies to CheckBoxGroup, RadioButtonGroup, MenuBar and AbstractMedia classes,
                // as the checks below show.
                @Override
                public boolean isValidClass(Class clazz) {
                    return CheckBoxGroup.class.isAssignableFrom(clazz)
                            || RadioButtonGroup.class.isAssignableFrom(clazz)
                            || MenuBar.class.isAssignableFrom(clazz)
                            || AbstractMedia.class.isAssignableFrom(clazz);
                }
            };
    public static final Property<ComboBox, String> COMBOBOX_PLACEHOLDER = new DefaultProperty<>(
            "placeholder", ComboBox.class, String.class, 30);
    public static final Property<ComboBox, Boolean>
            COMBOBOX_EMPTY_SELECTION_ALLOWED = new DefaultProperty<>(
            "emptySelectionAllowed", ComboBox.class, boolean.class, 30);
    public static final Property<ComboBox, String> COMBOBOX_EMPTY_CAPTION = new DefaultProperty<>(
            "emptySelectionCaption", ComboBox.class, String.class, 29);
    public static final Property<AbstractTextField, String> ABSTRACT_TEXTFIELD_PLACEHOLDER = new
            PlaceHolderProperty<>(AbstractTextField.class);
    public static final Property<AbstractTextField, Integer> ABSTRACT_TEXTFIELD_VALUE_CHANGE_TIMEOUT
            = new DefaultProperty<>(
            "valueChangeTimeout", AbstractTextField.class, int.class, 30);
    public static final Property<AbstractTextField, ValueChangeMode> ABSTRACT_TEXTFIELD_VALUE_CHANGE_MODE = new DefaultProperty<AbstractTextField, ValueChangeMode>(
            "valueChangeMode", AbstractTextField.class, ValueChangeMode.class, 30) {
        // Every ValueChangeMode constant is accepted, in declaration order.
        @Override
        public List<ValueChangeMode> getAcceptedValues() {
            return Arrays.asList(ValueChangeMode.values());
        }
    };
    public static final Property<TextArea, Boolean> TEXT_AREA_WORD_WRAP = new DefaultProperty<>(
            "wordWrap", TextArea.class, boolean.class, 30);
    public static final Property<RichTextArea, Integer>
            RICHTEXTAREA_VALUE_CHANGE_TIMEOUT = new DefaultProperty<>(
            "valueChangeTimeout", RichTextArea.class, int.class, 30);
    public static final Property<RichTextArea, ValueChangeMode> RICHTEXTAREA_VALUE_CHANGE_MODE = new DefaultProperty<RichTextArea, ValueChangeMode>(
            "valueChangeMode", RichTextArea.class, ValueChangeMode.class, 30) {
        @Override
        public List<ValueChangeMode> getAcceptedValues() {
            return Arrays.asList(ValueChangeMode.values());
        }
    };
    public static final Property<AbstractComponent, Boolean> UPLOAD_IMMEDIATE_MODE =
            new DefaultProperty<>(
            "immediateMode", boolean.class, 5);
    public static final Property<Upload, String> UPLOAD_BUTTON_CAPTION = new DefaultProperty<>(
            "buttonCaption", String.class, 60);


    public static final Property<AbstractLocalDateField, LocalDate> DATEFIELD_VALUE = new
            ValueProperty<AbstractLocalDateField, LocalDate>(
            AbstractLocalDateField.class, LocalDate.class) {
        // Null always passes. Otherwise the value must lie within the component's current range,
        // and a missing bound is not checked. Both bounds are inclusive because isAfter and
        // isBefore are strict: a value equal to rangeStart or rangeEnd passes, and one a day
        // before rangeStart fails.
        @Override
        protected PropertyValidationResult validateTyped(AbstractLocalDateField component, LocalDate value) {
            if (value == null) {
                return PropertyValidationResult.SUCCESS;
            }
            if (component.getRangeStart() != null && component.getRangeStart().isAfter(value)) {
                return new PropertyValidationResult(false, DATE_OUT_OF_ALLOWED_RANGE);
            }
            if (component.getRangeEnd() != null && component.getRangeEnd().isBefore(value)) {
                return new PropertyValidationResult(false, DATE_OUT_OF_ALLOWED_RANGE);
            }
            return PropertyValidationResult.SUCCESS;
        }
    };
    public static final Property<AbstractLocalDateTimeField, DateTimeResolution>
            LOCALDATETIMEFIELD_RESOLUTION =
            new DateResolutionProperty<>(AbstractLocalDateTimeField.class, DateTimeResolution.class);
    public static final Property<AbstractLocalDateField, DateResolution>
            LOCALDATEFIELD_RESOLUTION =
            new DateResolutionProperty<>(AbstractLocalDateField.class, DateResolution.class);
    public static final Property<DateField, Boolean> DATEFIELD_TEXT_FIELD_ENABLED = new
            DefaultProperty<>(
            "textFieldEnabled", DateField.class, boolean.class, 30);
    public static final Property<DateField, String> DATEFIELD_PLACEHOLDER = new
            PlaceHolderProperty<>(
            DateField.class);
    public static final Property<DateField, String> DATEFIELD_ASSISTIVE_TEXT = new
            DefaultProperty<>(
            "assistiveText", DateField.class, String.class, 30);
    public static final Property<AbstractLocalDateField, LocalDate> DATEFIELD_RANGE_START =
            new DefaultProperty<AbstractLocalDateField, LocalDate>("rangeStart", AbstractLocalDateField.class, LocalDate.class, 41) {
                // Checked against the component's current rangeEnd. When moving a whole range
                // later, write rangeEnd first, or a new start past the old end is rejected. Equal
                // start and end pass, and a null on either side skips the check.
                @Override
                protected PropertyValidationResult validateTyped(AbstractLocalDateField component, LocalDate startDate) {
                    if (startDate != null && component.getRangeEnd() != null && startDate.isAfter(component.getRangeEnd())) {
                        return new PropertyValidationResult(false, "StartDate cannot be later than EndDate");
                    }
                    return PropertyValidationResult.SUCCESS;
                }
            };
    public static final Property<AbstractLocalDateField, LocalDate> DATEFIELD_RANGE_END =
            new DefaultProperty<AbstractLocalDateField, LocalDate>("rangeEnd", AbstractLocalDateField.class, LocalDate.class, 40) {
                // Mirror of the start check: the end may not come before the current rangeStart.
                // To move a range earlier, write rangeStart first.
                @Override
                protected PropertyValidationResult validateTyped(AbstractLocalDateField component, LocalDate endDate) {
                    if (endDate != null && component.getRangeStart() != null && endDate.isBefore(component.getRangeStart())) {
                        return new PropertyValidationResult(false, "EndDate cannot be before StartDate");
                    }
                    return PropertyValidationResult.SUCCESS;
                }
            };
    public static final Property<AbstractDateField, Boolean> DATEFIELD_LENIENT = new
            DefaultProperty<>(
            "lenient", AbstractDateField.class, Boolean.class, 30);
    public static final Property<AbstractDateField, String> DATEFIELD_DATEFORMAT = new
            DefaultProperty<AbstractDateField, String>(
            "dateFormat", AbstractDateField.class, String.class, 30) {
        // The tooltip for the date format editor comes from ModelMessages.
        @Override
        public Optional<String> getTooltip() {
            return Optional.of(ModelMessages.DateField_editor_dateformat);
        }

        // An empty format string is stored as null, so "" becomes null and clearing the editor
        // removes the format instead of setting an empty one.
        @Override
        public void setValue(final AbstractDateField component, final Serializable value) {
            super.setValue(component, (Serializable) StringUtils
                    .defaultIfEmpty((String) value, null));
        }
    };
    public static final Property<AbstractDateField, Boolean> DATEFIELD_SHOW_ISO_WEEKNUMBERS =
            new DefaultProperty<AbstractDateField, Boolean>(
                    "showISOWeekNumbers", AbstractDateField.class, boolean.class, 30) {
                @Override
                public Optional<String> getTooltip() {
                    return Optional.of(ModelMessages.DateField_editor_weeknumbers);
                }
            };
    public static final Property<AbstractLocalDateTimeField, LocalDateTime> DATETIMEFIELD_VALUE = new
            ValueProperty<AbstractLocalDateTimeField, LocalDateTime>(
            AbstractLocalDateTimeField.class, LocalDateTime.class) {
        // Same inclusive range rule as DATEFIELD_VALUE, applied to LocalDateTime values.
        @Override
        protected PropertyValidationResult validateTyped(AbstractLocalDateTimeField component, LocalDateTime value) {
            if (value == null) {
                return PropertyValidationResult.SUCCESS;
            }
            if (component.getRangeStart() != null && component.getRangeStart().isAfter(value)) {
                return new PropertyValidationResult(false, DATE_OUT_OF_ALLOWED_RANGE);
            }
            if (component.getRangeEnd() != null && component.getRangeEnd().isBefore(value)) {
                return new PropertyValidationResult(false, DATE_OUT_OF_ALLOWED_RANGE);
            }
            return PropertyValidationResult.SUCCESS;
        }
    };
    public static final Property<DateTimeField, Boolean> DATETIMEFIELD_TEXT_FIELD_ENABLED = new
            DefaultProperty<>(
            "textFieldEnabled", DateTimeField.class, boolean.class, 30);
    public static final Property<DateTimeField, String> DATETIMEFIELD_PLACEHOLDER = new
            PlaceHolderProperty<>(
            DateTimeField.class);
    public static final Property<DateTimeField, String> DATETIMEFIELD_ASSISTIVE_TEXT = new
            DefaultProperty<>(
            "assistiveText", DateTimeField.class, String.class, 30);
    public static final Property<AbstractLocalDateTimeField, LocalDateTime> DATETIMEFIELD_RANGE_START =
            new DefaultProperty<AbstractLocalDateTimeField, LocalDateTime>("rangeStart", AbstractLocalDateTimeField.class, LocalDateTime.class, 41) {
                // Same ordering rule as DATEFIELD_RANGE_START, applied to LocalDateTime bounds.
                @Override
                protected PropertyValidationResult validateTyped(AbstractLocalDateTimeField component, LocalDateTime startDate) {
                    if (startDate != null && component.getRangeEnd() != null && startDate.isAfter(component.getRangeEnd())) {
                        return new PropertyValidationResult(false, "StartDate cannot be later than EndDate");
                    }
                    return PropertyValidationResult.SUCCESS;
                }
            };
    public static final Property<AbstractLocalDateTimeField, LocalDateTime> DATETIMEFIELD_RANGE_END =
            new DefaultProperty<AbstractLocalDateTimeField, LocalDateTime>("rangeEnd", AbstractLocalDateTimeField.class, LocalDateTime.class, 40) {
                // Same ordering rule as DATEFIELD_RANGE_END, applied to LocalDateTime bounds.
                @Override
                protected PropertyValidationResult validateTyped(AbstractLocalDateTimeField component, LocalDateTime endDate) {
                    if (endDate != null && component.getRangeStart() != null && endDate.isBefore(component.getRangeStart())) {
                        return new PropertyValidationResult(false, "EndDate cannot be before StartDate");
                    }
                    return PropertyValidationResult.SUCCESS;
                }
            };

    public static final Property<AbstractComponent, Boolean> REQUIRED_INDICATOR_VISIBLE = new
            DefaultProperty<AbstractComponent, Boolean>("requiredIndicatorVisible", AbstractComponent.class, Boolean
                    .class, 25){
                        // Restricted to classes that implement HasValue, although the declared
                        // component type is AbstractComponent.
                        @Override
                        public boolean isValidClass(Class<? extends AbstractComponent> clazz) {
                            return HasValue.class.isAssignableFrom(clazz);
                        }
           };


    public static final Property<TwinColSelect, String>
            RIGHT_COLUMN_CAPTION = new DefaultProperty<>(
            "rightColumnCaption", TwinColSelect.class, String.class, 30);
    public static final Property<TwinColSelect, String>
            LEFT_COLUMN_CAPTION = new DefaultProperty<>(
            "leftColumnCaption", TwinColSelect.class, String.class, 30);

    public static final Property<MenuBar, Boolean>
            MENUBAR_AUTO_OPEN = new DefaultProperty<>(
            "autoOpen", MenuBar.class, boolean.class, 60);
    public static final Property<NativeSelect, Boolean> NATIVESELECT_EMPTY_SELECTION_ALLOWED = new DefaultProperty<>(
            "emptySelectionAllowed", NativeSelect.class, boolean.class, 60);
    public static final Property<NativeSelect, String> NATIVESELECT_EMPTY_SELECTION_CAPTION = new DefaultProperty<>(
            "emptySelectionCaption", NativeSelect.class, String.class, 65);

    // Runs after all property fields above have been initialized
    static{
        // Logger named after this class, used only to report fields that cannot be read.
        Logger logger = Logger.getLogger(Properties.class.getCanonicalName());
        // Public fields of CompatibilityProperties come first in the combined array, followed by
        // those of this class. Within each class, getFields does not promise any order, and that
        // order carries into ALL and decides findFirst when names clash. getFields returns public
        // fields only, so private constants are never collected.
        Field[] fields = ArrayUtils.addAll(CompatibilityProperties.class.getFields(), Properties.class.getFields());
        // Sized to the field count, although some fields are not properties and are skipped.
        List<Property<Component,Serializable>> list = new ArrayList<>(fields.length);
        for(Field field:fields){
            try {
                // field.get(null) reads a static field. This block must stay after every constant
                // declaration, because static initializers run in textual order. A constant
                // declared below it would still be null here and drop out of ALL.
                Object value = field.get(null);
                // Non-Property fields fail this test and are skipped. These include the two String
                // constants, and ALL and MODELATTRIBUTES themselves, which are still null at this
                // point.
                if(value instanceof Property){
                    Property<Component,Serializable> prop = (Property<Component,Serializable>)value;
                    list.add(prop);
                }
            } catch (IllegalArgumentException |IllegalAccessException e) {
                // A field that cannot be read is logged and left out, so class initialization
                // continues.
                logger.log(Level.SEVERE,"Field "+field + " not retrieved.",e);
            }
        }
        // Wrapped as an unmodifiable view, so callers of ALL cannot add or remove properties.
        ALL = Collections.unmodifiableCollection(list);
        // Filters ALL rather than the raw fields, so a ModelAttributeProperty appears here only if
        // it also passed the Property check above.
        MODELATTRIBUTES = Collections.unmodifiableCollection(
                ALL.stream()
                        .filter(prop -> prop instanceof ModelAttributeProperty)
                        .map(prop -> (ModelAttributeProperty)prop)
                        .collect(Collectors.toList())
        );
    }

}
