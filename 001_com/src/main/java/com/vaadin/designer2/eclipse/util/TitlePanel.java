/*
 * Stacks a title control over a content control in a one-column grid with no margins or spacing.
 * Callers give the two children the layout data from getTitleLayoutData and getContentLayoutData,
 * so the title keeps its own height and the content takes the rest.
 */
package com.vaadin.designer2.eclipse.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A panel of one column: a title row, such as a toolbar or a search field, above a content that
 * fills the rest. The title control is its first child and the content its second.
 */
public class TitlePanel extends Composite {

    public TitlePanel(Composite parent) {
        this(parent, SWT.NONE);
    }

    public TitlePanel(Composite parent, int style) {
        super(parent, style);
        // Zero margins and spacing put the title row flush against the panel's edges and against
        // the content.
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);
    }

    /**
     * @return new layout data for the title row: full width, its own height
     */
    public GridData getTitleLayoutData() {
        // Each call returns a new instance, because SWT layout data must not be shared between
        // controls.
        return new GridData(SWT.FILL, SWT.TOP, true, false);
    }

    /**
     * @return new layout data for the content: all the space left
     */
    public GridData getContentLayoutData() {
        return new GridData(SWT.FILL, SWT.FILL, true, true);
    }

    public GridLayout getGridLayout() {
        return (GridLayout) getLayout();
    }
}
