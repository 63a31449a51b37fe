/*
 * A resizable dialog for editing a style property as a list of style names, kept as a single
 * space-separated string. The constructor only stores the property. createDialogArea adds a
 * display-wide traverse filter, builds the widgets and then calls initComponents, which splits the
 * current value into the selected list and fills the theme combo. Theme data comes from a
 * ThemesSupport adapter reached through the property's project. The available list holds the
 * selected theme's style constants, minus any already selected. Add and Remove move entries
 * between the lists, mapping constants to values and back, and every change rewrites the disabled
 * preview field. OK writes the joined string back to the property, and close removes the filter.
 */
package com.vaadin.designer2.eclipse.property.editor;

import com.vaadin.designer2.eclipse.Theme;
import com.vaadin.designer2.eclipse.ThemesSupport;
import com.vaadin.designer2.eclipse.VisualDesignerPlugin;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.i18n.Messages;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.utils.ui.dialogs.ResizableDialog;

/**
 * {@link ResizableDialog} subclass for dealing with style attributes.
 *
 */
public final class StylePropertyDialog extends ResizableDialog {

    private static final Logger LOGGER = Logger.getLogger(StylePropertyDialog.class.getName());
    private Button myAdd;
    private org.eclipse.swt.widgets.List myAvailable;
    /**
     * Shared by the Add and Remove buttons. After a move, the list selection that enabled the
     * button is gone, so that button's state is recomputed at once.
     */
    private final SelectionListener myClickListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent event) {
            if (event.widget == myAdd) {
                addSelectedStyles();
                updateAddButton();
            } else if (event.widget == myRemove) {
                removeSelectedStyles();
                updateRemoveButton();
            }
        }
    };
    private Text myCustomStyle;
    private final Property myProperty;
    private Button myRemove;
    /**
     * One listener serves three widgets and branches on the event source. A theme change rebuilds
     * the available list for the newly selected theme.
     */
    private final Listener mySelectionListener = new Listener() {
        @Override
        public void handleEvent(Event event) {
            if (event.widget == myAvailable) {
                updateAddButton();
            } else if (event.widget == myStyles) {
                updateRemoveButton();
            } else if (event.widget == myThemes) {
                updateAvailableStyles();
            }
        }
    };
    private Text myStyle;
    private org.eclipse.swt.widgets.List myStyles;
    private Combo myThemes;
    /**
     * The {@link Listener} used to intercept {@link SWT#TRAVERSE_RETURN} events
     * preventing the dialog from closing if enter is pressed.
     */
    private final Listener myTraverseListener = new Listener() {
        // The filter is installed on the display, so it sees traversal from every control. Return
        // is blocked only while the custom field has focus and holds non-blank text. In that case
        // TextListener.keyPressed adds the name instead. With a blank field, Return keeps its
        // normal dialog behaviour.
        public void handleEvent(Event event) {
            if (SWT.TRAVERSE_RETURN == event.detail && myCustomStyle.isFocusControl()
                    && !myCustomStyle.getText().trim().isEmpty()) {
                event.doit = false;
            }
        }
    };

    public StylePropertyDialog(Shell parentShell, Property property) throws Exception {
        super(parentShell, VisualDesignerPlugin.getInstance());
        myProperty = property;
    }

    @Override
    public boolean close() {
        // Removes the filter installed by addFilter. Otherwise it would stay on the display after
        // the dialog and its widgets are gone.
        getShell().getDisplay().removeFilter(SWT.Traverse, myTraverseListener);
        return super.close();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.Style_property_editor_title);
    }

    /**
     * Actually creates the dialog area with input fields and list boxes.
     *
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        addFilter();
        Composite area = (Composite) super.createDialogArea(parent);
        GridLayout layout = (GridLayout) area.getLayout();
        // Row layout: the preview label plus a text spanning three cells, then theme label, combo,
        // custom label and custom text. Next come two groups spanning two cells each, and under
        // them the Add and Remove buttons, each spanning two cells.
        layout.numColumns = 4;
        Label resultStyle = new Label(area, SWT.NONE);
        resultStyle.setText(Messages.Style_property_editor_style_name);
        myStyle = new Text(area, SWT.BORDER);
        // Display only; the text is rewritten by updateStyle after each change.
        myStyle.setEnabled(false);
        myStyle.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
        Label themes = new Label(area, SWT.NONE);
        themes.setText(Messages.Style_property_editor_themes);
        myThemes = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY);
        myThemes.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
        myThemes.addListener(SWT.Selection, mySelectionListener);
        Label customStyleLbl = new Label(area, SWT.NONE);
        customStyleLbl.setText(Messages.Style_property_editor_custom_style);
        myCustomStyle = new Text(area, SWT.BORDER);
        myCustomStyle.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
        TextListener listener = new TextListener();
        myCustomStyle.addKeyListener(listener);
        myCustomStyle.addModifyListener(listener);
        Group availableGroup = new Group(area, SWT.NONE);
        availableGroup.setText(Messages.Style_property_editor_available_styles);
        GridLayout innerLayout = new GridLayout(1, true);
        availableGroup.setLayout(innerLayout);
        myAvailable = new org.eclipse.swt.widgets.List(availableGroup, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        myAvailable.addListener(SWT.Selection, mySelectionListener);
        myAvailable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        GridData availableHints = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        availableHints.heightHint = 200;
        availableHints.widthHint = 250;
        availableGroup.setLayoutData(availableHints);
        Group stylesGroup = new Group(area, SWT.NONE);
        stylesGroup.setText(Messages.Style_property_editor_selected_styles);
        innerLayout = new GridLayout(1, true);
        stylesGroup.setLayout(innerLayout);
        myStyles = new org.eclipse.swt.widgets.List(stylesGroup, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        myStyles.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        myStyles.addListener(SWT.Selection, mySelectionListener);
        GridData stylesHints = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        stylesHints.widthHint = 250;
        stylesGroup.setLayoutData(stylesHints);
        myAdd = new Button(area, SWT.PUSH);
        myAdd.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true, false, 2, 1));
        myAdd.setText(Messages.Style_property_editor_add);
        myAdd.setFont(JFaceResources.getDialogFont());
        myAdd.addSelectionListener(myClickListener);
        myAdd.setEnabled(false);
        myRemove = new Button(area, SWT.PUSH);
        myRemove.setText(Messages.Style_property_editor_remove);
        myRemove.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true, false, 2, 1));
        myRemove.setFont(JFaceResources.getDialogFont());
        myRemove.addSelectionListener(myClickListener);
        myRemove.setEnabled(false);
        // Runs last because it fills the widgets created above.
        initComponents();
        return area;
    }

    @Override
    protected void okPressed() {
        try {
            // super.okPressed runs only if setValue succeeds. On an exception the error is shown
            // and the dialog stays open, so the user's edits are kept.
            myProperty.setValue(getStylesString());
            super.okPressed();
        } catch (Exception e) {
            VisualDesignerPluginUtil.displayError(e.getLocalizedMessage(), e, getShell());
        }
    }

    /**
     * A custom name is added as typed, trimmed, with no theme lookup. adjustAvailableStyles then
     * removes its matching constant, if any, so the same style is not offered twice. Blank input
     * changes nothing but the preview refresh.
     */
    private void addCustomStyleName() {
        String style = myCustomStyle.getText().trim();
        if (!style.isEmpty()) {
            myStyles.add(style);
            myCustomStyle.setText("");
            adjustAvailableStyles(style);
        }
        updateStyle();
    }

    private void addFilter() {
        getShell().getDisplay().addFilter(SWT.Traverse, myTraverseListener);
    }

    /**
     * Entries selected in the available list take precedence. The custom text is used only when
     * nothing there is selected.
     */
    private void addSelectedStyles() {
        String[] selection = myAvailable.getSelection();
        if (selection.length > 0) {
            addStyles(selection);
        } else {
            addCustomStyleName();
        }
    }

    /**
     * Each chosen constant is turned into its value for the current theme. Constants with no value
     * stay in the available list and add nothing. Without ThemesSupport nothing moves.
     */
    private void addStyles(String... selection) {
        ThemesSupport support = getThemeSupport();
        if (support != null) {
            for (String style : selection) {
                String value = support.getStyleValue(getSelectedTheme(), style);
                if (value != null) {
                    myAvailable.remove(style);
                    myStyles.add(value);
                }
            }
        }
        updateStyle();
    }

    /**
     * The selection-index check matters because getSelectedTheme calls getItem(-1) when the combo
     * has no selection, and that would fail.
     */
    private void adjustAvailableStyles(String... styles) {
        ThemesSupport support = getThemeSupport();
        if (support != null && myThemes.getSelectionIndex() >= 0) {
            for (String style : styles) {
                String constant = support.getStyleConstant(getSelectedTheme(), style);
                if (constant != null && myAvailable.indexOf(constant) != -1) {
                    myAvailable.remove(constant);
                }
            }
        }
    }

    private String getSelectedTheme() {
        return myThemes.getItem(myThemes.getSelectionIndex());
    }

    /**
     * Joins items with single spaces and drops the trailing one, e.g. [a, b] builds "a b " and
     * returns "a b". An empty list yields "".
     */
    private String getStylesString() {
        StringBuilder builder = new StringBuilder();
        for (String style : myStyles.getItems()) {
            builder.append(style);
            builder.append(' ');
        }
        if (builder.length() > 0) {
            return builder.substring(0, builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Looked up again on every call through the property's project adapter; callers handle a null
     * result.
     */
    private ThemesSupport getThemeSupport() {
        IProject project = myProperty.getAdapter(IProject.class);
        return project.getAdapter(ThemesSupport.class);
    }

    private Theme getEditorTheme() {
        return myProperty.getAdapter(Theme.class);
    }

    /**
     * StringTokenizer splits on any whitespace, so "a  b" becomes two entries, a and b. A null
     * value becomes "". If reading the value fails, the error is logged and theme setup still
     * runs.
     */
    private void initComponents() {
        try {
            String style = Objects.toString(myProperty.getValue(), "");
            myStyle.setText(style);
            StringTokenizer tokenizer = new StringTokenizer(style);
            while (tokenizer.hasMoreTokens()) {
                String next = tokenizer.nextToken();
                if (!next.trim().isEmpty()) {
                    myStyles.add(next.trim());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, null, e);
        }
        ThemesSupport support = getThemeSupport();
        if (support != null) {
            Collection<String> themeClasses = support.getBuiltInStyleClasses();
            setBuiltInThemeClasses(themeClasses);
        }
    }

    /**
     * Each removed value is mapped back to its constant and appended to the end of the available
     * list, which is not re-sorted. A value with no constant, such as a custom name, simply
     * disappears. remove(String) drops the first matching item.
     */
    private void removeSelectedStyles() {
        ThemesSupport support = getThemeSupport();
        for (String style : myStyles.getSelection()) {
            myStyles.remove(style);
            if (support != null && myThemes.getSelectionIndex() >= 0) {
                String constant = support.getStyleConstant(getSelectedTheme(), style);
                if (constant != null) {
                    myAvailable.add(constant);
                }
            }
        }
        updateStyle();
    }

    /**
     * Themes are sorted by name. The combo selects the built-in theme matching the editor's theme,
     * falling back to the first entry. With no themes the combo has no selection, so the index
     * guards elsewhere skip all theme lookups.
     */
    private void setBuiltInThemeClasses(Collection<String> themeClasses) {
        String[] classes = themeClasses.toArray(new String[themeClasses.size()]);
        Arrays.sort(classes);
        myThemes.setItems(classes);
        if (classes.length > 0) {
            String buildInTheme = getThemeSupport().getBuiltInTheme(getEditorTheme().getName());
            int index = ArrayUtils.indexOf(classes, buildInTheme);
            myThemes.select(index == -1 ? 0 : index);
            updateAvailableStyles();
        }
    }

    /**
     * Add is enabled when either an available style is selected or the custom text is non-blank.
     * The widget is touched only when the state actually changes.
     */
    private void updateAddButton() {
        boolean hasSelection = myAvailable.getSelectionCount() != 0;
        boolean hasCutomStyle = !myCustomStyle.getText().trim().isEmpty();
        boolean enabled = hasSelection || hasCutomStyle;
        if (myAdd.isEnabled() != enabled) {
            myAdd.setEnabled(enabled);
        }
    }

    /**
     * Replaces the available list with all of the theme's constants, then removes those already
     * selected. This keeps the two lists disjoint after a theme switch.
     */
    private void updateAvailableStyles() {
        ThemesSupport support = getThemeSupport();
        if (support != null && myThemes.getSelectionIndex() >= 0) {
            Collection<String> constants = support.getStyleConstants(getSelectedTheme());
            myAvailable.setItems(constants.toArray(new String[constants.size()]));
            adjustAvailableStyles(myStyles.getItems());
        }
    }

    private void updateRemoveButton() {
        myRemove.setEnabled(myStyles.getSelectionCount() != 0);
    }

    private void updateStyle() {
        myStyle.setText(getStylesString());
    }

    /**
     * Handles the custom-name field: Return or keypad Enter adds the name, and every edit
     * refreshes the Add button. It relies on the traverse filter to stop the same Return from
     * closing the dialog.
     */
    private final class TextListener extends KeyAdapter implements ModifyListener {
        @Override
        public void keyPressed(KeyEvent e) {
            if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)) {
                addCustomStyleName();
            }
        }

        @Override
        public void modifyText(ModifyEvent e) {
            updateAddButton();
        }
    }

}
