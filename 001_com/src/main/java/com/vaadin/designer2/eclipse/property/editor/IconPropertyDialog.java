/*
 * Dialog for choosing a property's icon, with two tabs: a free-text URL field filled in with the
 * current value, and a table of Vaadin font icons drawn in the bundled Vaadin-Icons font and
 * filtered by name. The table is filled lazily the first time its tab is shown and refilled on
 * each filter change; every fill reselects the row whose resource string equals the current
 * property value. On OK the visible tab decides what is written: the typed text, or the selected
 * icon turned into its design resource string by DesignResourceConverter.
 */
package com.vaadin.designer2.eclipse.property.editor;

import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.eclipse.views.utils.ViewUtil;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.ui.declarative.converters.DesignResourceConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.internal.core.model.property.Property;

public class IconPropertyDialog extends CustomPropertyDialog {

    private static final Logger LOGGER = Logger
            .getLogger(IconPropertyDialog.class.getName());
    /**
     * Column 0 holds the icon's glyph, drawn by the icon font.
     */
    private static final int ICON_VALUE_COLUMN = 0;
    /**
     * Column 1 holds the enum constant name, the only text that is mapped back to a VaadinIcons
     * value.
     */
    private static final int ICON_NAME_COLUMN = 1;
    private static final String VAADIN_ICONS_FONT_NAME = "Vaadin-Icons";
    /**
     * SWT font heights are in points.
     */
    private static final int VAADIN_ICONS_FONT_SIZE = 13;
    private static final String VAADIN_ICONS_FONT_FILE = "Vaadin-Icons.ttf";

    private Text myExternalUrl;
    private Table tableFontIcons;

    /**
     * Set only from the result of Display.loadFont; createIconsList reads it to decide whether the
     * table gets the icon font.
     */
    private boolean isFontLoaded = false;

    public IconPropertyDialog(Shell shell, Property property) {
        super(shell, property);
    }

    /**
     * Maps a constant name from the name column to the string stored in the property. It is used
     * both when saving and when finding the row that matches the current value, so both sides use
     * the same format.
     */
    private static String getFontIconUrl(String name) {
        VaadinIcons fontIcon = getFontIcon(name);
        return new DesignResourceConverter()
                .convertToPresentation(fontIcon, null);
    }

    /**
     * valueOf throws IllegalArgumentException for a name that is not a constant. Here the names
     * come from rows built with icon.name(), so they match.
     */
    private static VaadinIcons getFontIcon(String name) {
        return VaadinIcons.valueOf(name);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.Icon_property_editor_title);
    }

    @Override
    protected Control initUI(Composite parent) {
        TabFolder tabFolder = new TabFolder(parent, SWT.NONE);

        TabItem textTab = new TabItem(tabFolder, SWT.NONE);
        textTab.setText(Messages.Icon_property_editor_external_url_title);
        myExternalUrl = new Text(tabFolder, SWT.BORDER);
        textTab.setControl(myExternalUrl);
        // getPropertyValue never returns null, so a missing or unreadable value shows as an empty
        // field.
        myExternalUrl.setText(getPropertyValue());

        TabItem fontTab = new TabItem(tabFolder, SWT.NONE);
        fontTab.setText(Messages.Icon_property_editor_font_item_title);
        Composite iconContent = new Composite(tabFolder, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        iconContent.setLayout(layout);
        fontTab.setControl(iconContent);

        // Icons are loaded lazily when the font tab is first shown
        tabFolder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Table visibility is how the font tab is detected. Filling only an empty table
                // means the first visit loads all icons, while later switches between tabs keep
                // the current filtered rows.
                if (tableFontIcons.isVisible()) {
                    TableItem[] items = tableFontIcons.getItems();
                    if (items == null || items.length == 0) {
                        initIcons();
                    }
                }
            }
        });

        // Loads the bundled TrueType file into the default display so the font can be requested by
        // name. If the file is missing or loadFont fails, the flag stays false and the table keeps
        // its default font.
        if (!isFontLoaded) {
            File vaadinFontFile = ViewUtil.getResourceFile(
                    VAADIN_ICONS_FONT_FILE,
                    "com/vaadin/designer2/fonts");
            if (vaadinFontFile != null) {
                isFontLoaded = Display.getDefault()
                        .loadFont(vaadinFontFile.getPath());
            } else {
                LOGGER.warning("Vaadin Icons font is not found");
            }
        }

        // Created before the label and filter so it takes the first row of the two-column grid,
        // spanning both columns with a 200-pixel height hint; the label and filter share the row
        // below.
        Control fontsControl = createIconsList(iconContent);
        GridData listHint = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        listHint.heightHint = 200;
        fontsControl.setLayoutData(listHint);

        Label label = new Label(iconContent, SWT.NONE);
        label.setText(Messages.Icon_property_editor_font_filter);
        label.setLayoutData(
                new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

        Text filter = new Text(iconContent, SWT.BORDER);
        filter.setLayoutData(
                new GridData(SWT.FILL, SWT.NONE, false, false, 1, 1));

        filter.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // Case-insensitive substring match on constant names in the current locale. For
                // example, typing " Arrow " is trimmed to "arrow" and keeps every constant whose
                // name contains ARROW; a blank filter matches all icons.
                String text = filter.getText().trim()
                        .toLowerCase(VisualDesignerPluginUtil.getCurrentLocale());
                List<VaadinIcons> filtered = new ArrayList<>();
                for (VaadinIcons icon : VaadinIcons.values()) {
                    if (icon.name()
                            .toLowerCase(VisualDesignerPluginUtil
                                    .getCurrentLocale())
                            .contains(text)) {
                        filtered.add(icon);
                    }
                }
                // Rebuilding also restores the selection of the current value when its icon is
                // among the matches.
                fillIconsTable(filtered);
            }
        });

        // Returned so that CustomPropertyDialog makes the tab folder fill the dialog area.
        return tabFolder;
    }

    @Override
    protected final void okPressed() {
        try {
            // Only the control of the selected tab is visible, so visibility picks the source. The
            // URL text is written exactly as typed, even when empty.
            if (myExternalUrl.isVisible()) {
                getProperty().setValue(myExternalUrl.getText());
            } else if (tableFontIcons.isVisible()) {
                TableItem[] selection = tableFontIcons.getSelection();
                // With no row selected on the font tab, the property is left as it was and the
                // dialog still closes.
                if (selection.length != 0) {
                    getProperty().setValue(
                            getFontIconUrl(selection[0].getText(ICON_NAME_COLUMN)));
                }
            }
            // Reached only if the write succeeded; when setValue or the conversion throws, the
            // error is shown and the dialog stays open.
            super.okPressed();
        } catch (Exception e) {
            VisualDesignerPluginUtil.displayError(e.getLocalizedMessage(), e,
                    getShell());
        }
    }

    private Control createIconsList(Composite parent) {
        Group iconsGroup = new Group(parent, SWT.NONE);
        iconsGroup.setText(Messages.Icon_property_editor_font_border_title);
        iconsGroup.setLayout(new GridLayout(1, true));

        // Kept in a field because the tab listener, the filter, okPressed and the row lookup all
        // reach the table through it.
        tableFontIcons = new Table(iconsGroup,
                SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        tableFontIcons
                .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        if (isFontLoaded) {
            // The font is created only when loading succeeded, and it is requested by the family
            // name rather than the file.
            tableFontIcons.setFont(new Font(Display.getDefault(),
                    VAADIN_ICONS_FONT_NAME, VAADIN_ICONS_FONT_SIZE, SWT.NORMAL));
        } else {
            LOGGER.warning("Vaadin-Icons font is not loaded");
        }

        // Two columns without headers, in the order given by ICON_VALUE_COLUMN and
        // ICON_NAME_COLUMN; fillIconsTable packs them to fit their content.
        new TableColumn(tableFontIcons, SWT.LEFT);
        new TableColumn(tableFontIcons, SWT.LEFT);

        // Each MeasureItem event sets the row height to 20 pixels.
        tableFontIcons.addListener(SWT.MeasureItem,
                event -> event.height = 20);
        return iconsGroup;
    }

    private void fillIconsTable(List<VaadinIcons> iconList) {
        // Clearing first makes each filter change replace the rows rather than add to them.
        tableFontIcons.removeAll();
        for (VaadinIcons icon : iconList) {
            TableItem iconValue = new TableItem(tableFontIcons, SWT.CENTER);
            // Character.toChars gives a surrogate pair for code points above 0xFFFF, so the cell
            // always holds exactly one code point.
            String iconCodePoint = new String(Character.toChars(icon.getCodepoint()));
            iconValue.setText(ICON_VALUE_COLUMN, iconCodePoint);
            iconValue.setText(ICON_NAME_COLUMN, icon.name());
        }
        // Packed after filling so the widths fit the current rows.
        for (TableColumn column : tableFontIcons.getColumns()) {
            column.pack();
        }

        // Runs on every refill; when the current value's icon has been filtered out, no row is
        // selected.
        TableItem selectedRow = getSelectedTableItem(getPropertyValue());
        if (selectedRow != null) {
            tableFontIcons.setSelection(selectedRow);
        }
    }

    /**
     * Linear search that converts each row's name back to a resource string and compares it with
     * the value, so a match needs the value in exactly the converter's format; null or empty
     * returns null at once.
     */
    private TableItem getSelectedTableItem(String stringValue) {
        if (stringValue == null || stringValue.isEmpty()) {
            return null;
        }
        for (TableItem item : tableFontIcons.getItems()) {
            if (stringValue.equals(getFontIconUrl(item.getText(ICON_NAME_COLUMN)))) {
                return item;
            }
        }
        return null;
    }

    /**
     * Never returns null: a null value becomes an empty string, and a failed read is logged and
     * also gives an empty string.
     */
    private String getPropertyValue() {
        try {
            Object value = getProperty().getValue();
            return Objects.toString(value, "");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, null, e);
            return "";
        }
    }

    /**
     * Loads the full, unfiltered list.
     */
    private void initIcons() {
        fillIconsTable(Arrays.asList(VaadinIcons.values()));
    }

}
