/*
 * Shows the styles of a chosen design template in a read-only text area and lets the user pick one
 * of the project's user themes to receive them. createControl builds the widgets, and setPageInput
 * must be called after it, because it fills those widgets from the template and the project's
 * scanned themes. The wizard then reads the outcome through applyStylesToTheme, getStyles and
 * getTheme.
 */
package com.vaadin.designer2.eclipse.wizards;

import com.vaadin.designer2.eclipse.util.ThemeScanner;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.model.vaadin.DesignTemplate;
import com.vaadin.designer2.services.theme.ProjectThemes;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;

/**
 * If user selects an existing Template to start from, we render the styles of
 * that template so they can be easily transferred to a theme of the project.
 */
public class TemplateWithThemePage extends WizardPage {

    /**
     * Null when the project has no user themes; otherwise it holds the first theme after
     * setPageInput, or the last one the user picked.
     */
    private String selectedTheme;
    private StyledText styles;
    private Button addStylesToTheme;
    private Combo themes;
    private Label noThemesFound;

    protected TemplateWithThemePage(IWorkbench workbench, IStructuredSelection selection) {
        super(Messages.TemplateWithThemePage_page_name);
        setTitle(Messages.NewDesignWizard_title);
        setDescription(Messages.NewDesignWizard_description);
        WizardUtils.setVaadinIcon(this);
    }

    /**
     * The null check comes first, so a project without themes yields false even though the hidden
     * checkbox is still checked by default.
     */
    public boolean applyStylesToTheme() {
        return selectedTheme != null && addStylesToTheme.getSelection();
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        setControl(container);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        final GridLayout layout = new GridLayout(1, true);
        container.setLayout(layout);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

        Label message = new Label(container, SWT.WRAP);
        message.setText(Messages.TemplateWithThemePage_template_with_theme);
        message.setLayoutData(gridData);

        styles = new StyledText(container, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        styles.setEditable(false);
        styles.setLayoutData(gridData);

        addStylesToTheme = new Button(container, SWT.CHECK);
        // Checked by default, so styles are inserted into the theme unless the user opts out.
        addStylesToTheme.setSelection(true);
        addStylesToTheme.setText(Messages.TemplateWithThemePage_automatically_insert_styles);
        addStylesToTheme.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only enables or disables the combo; selectedTheme keeps its last value, so
                // applyStylesToTheme relies on the checkbox state.
                themes.setEnabled(addStylesToTheme.getSelection());

            }
        });


        themes = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
        themes.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selectedTheme = themes.getItem(themes.getSelectionIndex());
            }
        });

        noThemesFound = new Label(container, SWT.NONE);
        noThemesFound.setText(Messages.TemplateWithThemePage_no_theme_found);
        // Hidden until setPageInput finds that the project has no user themes.
        noThemesFound.setVisible(false);

    }

    public String getStyles() {
        return styles.getText();
    }

    public String getTheme() {
        return selectedTheme;
    }

    public void setPageInput(DesignTemplate template, IProject project) {
        styles.setText(template.getStyles());
        ProjectThemes projectThemes = ThemeScanner.getProjectThemes(project);
        Collection<String> userThemes = projectThemes.getUserThemes();
        // Clearing first stops repeated calls from piling up themes left over from an earlier
        // template or project.
        themes.removeAll();
        // With themes "a" and "b", the combo lists both, "a" is selected and becomes
        // selectedTheme; with no themes, the combo and checkbox are hidden and the notice is
        // shown.
        if (!userThemes.isEmpty()) {
            noThemesFound.setVisible(false);
            themes.setVisible(true);
            addStylesToTheme.setVisible(true);
            for (String theme : userThemes) {
                themes.add(theme);
            }
            selectedTheme = themes.getItem(0);
            themes.select(0);
        } else {
            selectedTheme = null;
            themes.setVisible(false);
            addStylesToTheme.setVisible(false);
            noThemesFound.setVisible(true);
        }
        // Resizes the combo to fit its new items.
        themes.pack();

    }

}
