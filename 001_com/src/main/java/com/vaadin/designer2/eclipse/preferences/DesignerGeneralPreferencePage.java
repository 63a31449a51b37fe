/*
 * Builds the workspace-wide preference page: four check boxes under view, error reporting, debug
 * and browser group headings, each initialised from the shared VisualDesignerPreferences object.
 * performOk writes all four boxes back. The error-reporting box also saves on every click, so its
 * change persists even when the page is cancelled. A change to the browser option asks whether to
 * restart the workbench, which relies on init having stored the workbench.
 */
package com.vaadin.designer2.eclipse.preferences;

import com.vaadin.designer2.i18n.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for Visual Designer general settings.
 * <p>
 * These settings are workspace-wide.
 *
 */
public class DesignerGeneralPreferencePage extends PreferencePage
        implements IWorkbenchPreferencePage {

    private Button debugMode;
    private Button remindAboutPerspective;
    private Button sendMailOnError;
    private Button browser;

    /**
     * Set by init, which the workbench calls before the page is shown; used only to restart after
     * a browser change.
     */
    private IWorkbench workbench;

    @Override
    protected Control createContents(Composite parent) {
        // The groups appear top to bottom in call order; the vertical RowLayout with fill
        // stretches each group to the page width.
        Composite page = new Composite(parent, SWT.FILL);
        RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
        rowLayout.fill = true;
        rowLayout.spacing = 10;
        page.setLayout(rowLayout);
        createViewSettings(page);
        createErrorReportingSettings(page);
        createDebugSettings(page);
        createBrowserSettings(page);
        PreferencePageUtils.createWarnings(page);
        PreferencePageUtils.createLinks(page);
        return page;
    }

    private void createDebugSettings(Composite parent) {
        Group group = new Group(parent, SWT.BORDER);
        group.setText(Messages.Settings_debug_settings);
        group.setLayout(new RowLayout(SWT.VERTICAL));

        VisualDesignerPreferences preferences = VisualDesignerPreferences.get();

        debugMode = new Button(group, SWT.CHECK);
        debugMode.setSelection(preferences.isDebugMode());
        debugMode.setText(Messages.Settings_debug_mode_active);
    }

    private void createBrowserSettings(Composite parent) {
        Group group = new Group(parent, SWT.BORDER);
        group.setText(Messages.Settings_browser_settings);
        group.setLayout(new RowLayout(SWT.VERTICAL));

        VisualDesignerPreferences preferences = VisualDesignerPreferences.get();

        browser = new Button(group, SWT.CHECK);
        browser.setSelection(preferences.isUsingJxBrowser());
        browser.setText(Messages.Settings_use_jxbrowser);
    }

    private void createViewSettings(Composite parent) {
        Group group = new Group(parent, SWT.BORDER);
        group.setText(Messages.Settings_view_settings);
        group.setLayout(new RowLayout(SWT.VERTICAL));

        VisualDesignerPreferences preferences = VisualDesignerPreferences.get();

        remindAboutPerspective = new Button(group, SWT.CHECK);
        remindAboutPerspective.setSelection(preferences.isPerspectiveReminderVisible());
        remindAboutPerspective.setText(Messages.Settings_perspective_reminder);
    }

    private void createErrorReportingSettings(
            Composite parent) {
        Group group = new Group(parent, SWT.BORDER);
        group.setLayout(new RowLayout(SWT.VERTICAL));
        group.setText("Error reporting");

        final VisualDesignerPreferences preferences = VisualDesignerPreferences
                .get();

        sendMailOnError = new Button(group, SWT.CHECK);
        sendMailOnError
                .setText("Help us fix bugs by sending mail when an internal error occurs.");
        sendMailOnError.setSelection(preferences.isErrorReportingActive());
        // Writes straight to the preferences on each toggle, independently of performOk.
        sendMailOnError.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                preferences
                        .setErrorReportingActive(sendMailOnError.getSelection());
            }
        });
    }

    @Override
    protected void performDefaults() {
        super.performDefaults();

        sendMailOnError.setEnabled(true);
        debugMode.setSelection(false);
        remindAboutPerspective.setSelection(true);
        remindAboutPerspective.setEnabled(true);
    }

    @Override
    public boolean performOk() {
        VisualDesignerPreferences preferences = VisualDesignerPreferences.get();
        // Read before the new value is written, so the comparison below sees whether the user
        // actually changed the browser option.
        boolean oldBrowser = preferences.isUsingJxBrowser();
        preferences.setErrorReportingActive(sendMailOnError.getSelection());
        preferences.setDebugMode(debugMode.getSelection());
        preferences.setUseJxBrowser(browser.getSelection());
        preferences.setPerspectiveReminderVisible(remindAboutPerspective.getSelection());
        if (oldBrowser != browser.getSelection()) {
            // The new browser value is already stored when this question is asked. Button index 0
            // is "restart now" and is the default.
            MessageDialog dialog = new MessageDialog(
                    getShell() ,
                    Messages.Settings_restart_caption ,
                    null ,
                    Messages.Settings_restart_confirm_message ,
                    MessageDialog.CONFIRM ,
                    new String[] {
                            Messages.Settings_restart_now ,
                            Messages.Settings_restart_later},
                    0);
            // open() returns the index of the chosen button; any result other than 0 skips the
            // restart.
            if (dialog.open() == 0) {
                workbench.restart();
            }
        }
        return super.performOk();
    }

    @Override
    public void init(IWorkbench workbench) {
        this.workbench = workbench;
    }

}
