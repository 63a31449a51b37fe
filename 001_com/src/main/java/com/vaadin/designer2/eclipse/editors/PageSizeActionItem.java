/*
 * Offers a toolbar combo for choosing the design's page size from saved presets, typing a size, or
 * adding and deleting presets. Sizes arrive from the viewport PropertiesProvider through an
 * editor-property listener, which posts a UI-thread update of the combo text. Sizes leave through
 * applyChangedSize, which writes width and height back to the provider. The combo's items are the
 * presets, followed, once properties are known, by a separator and one action entry: either add
 * the current size, or delete the preset it matches. Preset edits are saved to the project's
 * preferences at once, and createItem builds the viewer, tool item and preset list the other UI
 * methods use.
 */
package com.vaadin.designer2.eclipse.editors;

import com.vaadin.designer2.eclipse.preferences.VisualDesignerPreferences;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.services.viewport.EditorProperty;
import com.vaadin.designer2.services.viewport.EditorPropertyEvent;
import com.vaadin.designer2.services.viewport.EditorPropertyListener;
import com.vaadin.designer2.services.viewport.PropertiesProvider;
import com.vaadin.designer2.services.viewport.ViewportPropertyChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class PageSizeActionItem extends EditorToolBarController.VaadinEditorActionItem
        implements ViewportPropertyChangeListener {

    /**
     * Accepts the text the combo shows for a size that matches no preset, the viewport label
     * followed by a size such as "800 x 600"; [\sx]+ allows spaces, an x, or both between the
     * numbers.
     */
    private static final String LONG_PATTERN = Messages.Size_preset_viewport + " " + "\\d+[\\sx]+\\d+";
    /**
     * Accepts a preset's toString form, a one-word caption followed by the size in parentheses,
     * e.g. "Phone (360 x 640)".
     */
    private static final String PRESET_PATTERN = "\\w+ \\(+\\d+[\\sx]+\\d+\\)+";
    /**
     * Accepts a bare size such as "1024 x 768" or "1024x768".
     */
    private static final String SHORT_PATTERN = "\\d+[\\sx]+\\d+";

    private AddSizePresetPopup addSizePresetPopup;
    /**
     * Input of the viewer: all presets, optionally followed by the "" separator at index
     * presets.size() and one action string at presets.size() + 1.
     */
    private List<Object> comboItems;
    private List<SizePreset> presets;
    private PropertiesProvider properties;
    /**
     * Set once a printable key is typed. Enter, Escape and focus loss only act on the text while
     * it is set, and onTextChanged clears it again.
     */
    private boolean textTyped;
    private ToolItem toolItem;
    private ComboViewer viewer;
    private final EditorPropertyListener propertyListener = new PropertyListener();

    /**
     * A named page size; toString is the label the combo shows and the form that PRESET_PATTERN
     * reads back.
     */
    public static class SizePreset {
        private String caption;
        private int width;
        private int height;

        public SizePreset(String caption, int width, int height) {
            this.caption = caption;
            this.width = width;
            this.height = height;
        }

        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return caption + " (" + width + " x " + height + ")";
        }
    }

    /**
     * Reacts only to paper width or height changes and ignores other editor properties.
     */
    private class PropertyListener implements EditorPropertyListener {

        @Override
        public void onEditorPropertyChange(EditorPropertyEvent event) {
            if (EditorProperty.PAPER_WIDTH.equals(event.getProperty())
                || EditorProperty.PAPER_HEIGHT.equals(event.getProperty())) {
                sizePropertyChanged();
            }
        }

    }

    public PageSizeActionItem(VaadinEditorPart editorPart) {
        super(editorPart);
    }

    @Override
    public void createItem(ToolBar toolBar) {

        // Detaches the property listener when the toolbar goes away, so the provider stops calling
        // back into a disposed combo.
        toolBar.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent disposeEvent) {
                PageSizeActionItem.this.widgetDisposed();
            }

        });

        // A separator-style ToolItem can host a control, so the combo is set as its control and
        // its width is set later in updateComboItems.
        toolItem = new ToolItem(toolBar, SWT.SEPARATOR);
        Combo combo = new Combo(toolBar, SWT.DROP_DOWN);
        viewer = new ComboViewer(combo);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        toolItem.setControl(combo);

        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // The selection is one of three kinds. A preset is applied and switches the action
                // entry to delete. An add or delete action string runs that action. The ""
                // separator falls through to the last branch and only restores the current size
                // text.
                Object selected = ((StructuredSelection) event.getSelection()).getFirstElement();
                if (selected instanceof SizePreset) {
                    SizePreset preset = (SizePreset) selected;
                    applyChangedSize(preset.width, preset.height);
                    showDeleteItem(preset);
                } else if (selected instanceof String) {
                    String str = (String) selected;
                    if (str.startsWith(Messages.Size_preset_action_add_current)) {
                        showAddSizePresetPopup();
                    } else if (str.startsWith(Messages.Size_preset_action_delete)) {
                        // The preset to delete is found from the current size, the one the delete
                        // entry was built for, not from the selected string.
                        int width = properties.getPaperWidth();
                        int height = properties.getPaperHeight();
                        SizePreset oldPreset = findPreset(width, height);
                        removePreset(oldPreset);
                        updateComboItems();
                        // After removal the size no longer matches a preset, so this shows the
                        // viewport text and the add-current entry instead.
                        setSizeText(width, height);
                    } else {
                        resetValue();
                    }
                }

            }
        });

        combo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Escape discards typed text and Enter applies it; doit = false stops the combo
                // from handling the key further. Without typed text both keys pass through
                // unchanged.
                if (e.keyCode == SWT.ESC && textTyped) {
                    resetValue();
                    e.doit = false;
                } else if ((e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) && textTyped) {
                    onTextChanged();
                    e.doit = false;
                } else if (isPrintableChar(e.character)) {
                    textTyped = true;
                }
            }
        });

        combo.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // While the combo has focus the designer's key context is off, so keys go to the
                // text field. Leaving the combo applies any typed size and then restores the
                // context.
                getVaadinEditorPart().deactivateDesignerContext();
            }

            @Override
            public void focusLost(FocusEvent e) {
                onTextChanged();
                getVaadinEditorPart().activateDesignerContext();
            }
        });

        addSizePresetPopup = new AddSizePresetPopup(toolBar.getShell());
        addSizePresetPopup.addActionListener(new AddSizePresetPopup.ActionListener() {

            @Override
            public void onActionDone(String text) {
                // The new preset takes the current paper size and the caption typed in the popup;
                // it is then persisted, added to the items and selected.
                SizePreset preset = new SizePreset(text, properties.getPaperWidth(), properties.getPaperHeight());
                addPreset(preset);
                updateComboItems();
                viewer.setSelection(new StructuredSelection(preset));
            }
        });

        // Loaded before propertiesChanged and updateComboItems, because both look up presets.
        presets = VisualDesignerPreferences.get().getPaperSizePresets(getProject());

        // Registering here lets a replacement PropertiesProvider arrive later through
        // propertiesChanged; the current provider is wired in right away.
        getViewPortService().addPropertyChangeListener(this);
        final PropertiesProvider properties = getViewPortService().getProperties();
        propertiesChanged(properties);

        updateComboItems();
    }

    /**
     * Reads the size now but updates the combo later on the UI thread through asyncExec, so it can
     * be called from any thread. The disposed check covers the combo going away before the
     * runnable runs.
     */
    private void sizePropertyChanged() {
        int width = this.properties.getPaperWidth();
        int height = this.properties.getPaperHeight();
        Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
                if (viewer.getControl().isDisposed()) {
                    return;
                }
                setSizeText(width, height);

            }
        });
    }

    @Override
    public void propertiesChanged(PropertiesProvider properties) {
        // Moves the listener from the old provider to the new one so that only one provider drives
        // the combo, then shows the new provider's size.
        if (this.properties != null) {
            this.properties.removeEditorPropertyListener(propertyListener);
        }
        this.properties = properties;
        this.properties.addEditorPropertyListener(propertyListener);
        sizePropertyChanged();
    }

    private void addPreset(SizePreset preset) {
        presets.add(preset);
        VisualDesignerPreferences.get().setPaperSizePresets(getProject(), presets);
    }

    /**
     * Does nothing until a provider has been set.
     */
    private void applyChangedSize(int width, int height) {
        if (properties != null) {
            properties.setProperty(EditorProperty.PAPER_WIDTH, width);
            properties.setProperty(EditorProperty.PAPER_HEIGHT, height);
        }
    }

    /**
     * Matches either orientation: a 360 x 640 preset is found for both (360, 640) and (640, 360).
     * Returns the first match in list order, or null if none matches.
     */
    private SizePreset findPreset(int width, int height) {
        for (SizePreset preset : presets) {
            if ((preset.width == width && preset.height == height) || (preset.height == width && preset.width == height))
                return preset;
        }
        return null;
    }

    private boolean isPrintableChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return (!Character.isISOControl(c)) && c != '\uffff' && block != null
                && block != Character.UnicodeBlock.SPECIALS;
    }

    private void onTextChanged() {
        if (textTyped) {
            String text = this.viewer.getCombo().getText();
            // String.matches needs the whole text to fit one pattern. Text that fits none of them
            // is discarded by showing the current size again.
            boolean valid = text.matches(SHORT_PATTERN) || text.matches(LONG_PATTERN)
                    || text.matches(PRESET_PATTERN);
            if (!valid) {
                resetValue();
            } else {
                // The first two digit runs become width and height: "Phone (360 x 640)" gives the
                // tokens 360 and 640, so width is 360 and height is 640.
                Pattern pattern = Pattern.compile("\\d+");
                Matcher matcher = pattern.matcher(text);
                List<String> tokens = new ArrayList<String>();
                while (matcher.find()) {
                    tokens.add(matcher.group());
                }
                int width = Integer.parseInt(tokens.get(0));
                int height = Integer.parseInt(tokens.get(1));
                applyChangedSize(width, height);
                // Shows the applied size at once and selects a matching preset if there is one.
                setSizeText(width, height);
            }
            textTyped = false;
        }
    }

    private void removePreset(SizePreset oldPreset) {
        presets.remove(oldPreset);
        VisualDesignerPreferences.get().setPaperSizePresets(getProject(), presets);
    }

    /**
     * Shows the provider's size, discarding whatever is in the text field.
     */
    private void resetValue() {
        setSizeText(properties.getPaperWidth(), properties.getPaperHeight());
    }

    /**
     * With a matching preset, selects it; otherwise writes "<viewport label> W x H" into the text
     * field and offers to add that size.
     */
    private void setSizeText(int width, int height) {
        SizePreset preset = findPreset(width, height);
        if (preset == null) {
            showAddCurrentItem(width, height);
            viewer.getCombo().setText(Messages.Size_preset_viewport + " " + width + " x " + height);
        } else {
            // A preset matched in the other orientation takes the current width and height, so the
            // selected entry shows the size in use. This change is not written to preferences.
            preset.height = height;
            preset.width = width;
            viewer.setSelection(new StructuredSelection(preset));
        }
    }

    private void showAddCurrentItem(int width, int height) {
        String addCurrentText = Messages.Size_preset_action_add_current + " (" + width + " x " + height + ")...";
        // Equal sizes mean no action entry exists yet, so the separator and the entry are
        // appended; otherwise the entry at presets.size() + 1 is replaced. With 3 presets, for
        // example, the list grows to 5 items and index 4 holds the action.
        if (comboItems.size() == presets.size()) {
            comboItems.add(""); // separator
            comboItems.add(addCurrentText); // add current to presets
        } else {
            comboItems.set(presets.size() + 1, addCurrentText); // add current to presets
        }
        viewer.refresh();
    }

    /**
     * Packs the popup and opens it at the tool item's bottom-right corner in display coordinates:
     * for an item 150 wide and 24 high, x is the item's screen x plus 150 and y is its screen y
     * plus 24.
     */
    private void showAddSizePresetPopup() {
        addSizePresetPopup.pack();
        Rectangle rect = toolItem.getBounds();
        Point pt = toolItem.getParent().toDisplay(new Point(rect.x, rect.y));
        int x = pt.x + rect.width;
        int y = pt.y + rect.height;
        addSizePresetPopup.showAtLocation(x, y);
    }

    /**
     * Follows the same slot rules as showAddCurrentItem, with the entry naming the preset's
     * caption.
     */
    private void showDeleteItem(SizePreset preset) {
        String deleteText = Messages.Size_preset_action_delete + " \"" + preset.caption + "\"";
        if (comboItems.size() == presets.size()) {
            comboItems.add(""); // separator
            comboItems.add(deleteText); // delete preset
        } else {
            comboItems.set(presets.size() + 1, deleteText); // delete preset
        }
        viewer.refresh();
    }

    /**
     * Rebuilds the list from scratch so old action entries vanish, then picks the action entry for
     * the current size. It also sizes the tool item to the packed combo and reports the change
     * through changed.
     */
    private void updateComboItems() {

        comboItems = new ArrayList<Object>();
        comboItems.addAll(presets);

        if (properties != null) {
            int width = properties.getPaperWidth();
            int height = properties.getPaperHeight();
            SizePreset preset = findPreset(width, height);
            if (preset == null) {
                showAddCurrentItem(width, height);
            } else {
                showDeleteItem(preset);
            }
        }
        viewer.setInput(comboItems);
        viewer.getCombo().pack();
        toolItem.setWidth(viewer.getCombo().getSize().x);
        changed(toolItem);
    }

    /**
     * Called from the toolbar's dispose listener.
     */
    private void widgetDisposed() {
        if (properties != null) {
            properties.removeEditorPropertyListener(propertyListener);
        }
    }

}
