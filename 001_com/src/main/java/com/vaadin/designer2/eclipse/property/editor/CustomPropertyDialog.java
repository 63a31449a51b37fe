/*
 * Base for resizable dialogs that edit one property. Subclasses build their content in initUI, and
 * createDialogArea then makes that control fill the whole dialog area. The edited property is kept
 * so subclasses can read it and write the chosen value back.
 */
package com.vaadin.designer2.eclipse.property.editor;

import com.vaadin.designer2.eclipse.VisualDesignerPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.utils.ui.dialogs.ResizableDialog;

public abstract class CustomPropertyDialog extends ResizableDialog {

    private final Property property;

    public CustomPropertyDialog(Shell parentShell, Property property) {
        super(parentShell, VisualDesignerPlugin.getInstance());
        this.property = property;
    }

    public Property getProperty() {
        return property;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The area built by the JFace dialog uses a GridLayout, which is why GridData is the right
        // layout data for the control below.
        Composite area = (Composite) super.createDialogArea(parent);
        Control control = initUI(area);

        // Fill and grab in both directions, spanning one cell, so the content grows and shrinks
        // with the resizable dialog.
        control.setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        return area;
    }

    /**
     * Must create its control as a child of parent and return it, because createDialogArea sets
     * that control's layout data for the area's grid.
     */
    protected abstract Control initUI(Composite parent);

}
