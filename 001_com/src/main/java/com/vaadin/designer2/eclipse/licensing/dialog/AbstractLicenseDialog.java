/*
 * Shows a JFace dialog that collects a license key. The dialog area holds an optional header, a
 * clickable link with an icon that opens the license page, a key field and an optional footer.
 * Subclasses supply the caption, link title and OK title, and may supply the header and footer,
 * through hooks that configureShell, createDialogArea and createButtonsForButtonBar call. The key
 * field, setKey and the text field's listener all write the trimmed key. The OK button is enabled
 * only while that key is non-empty and has no spaces.
 */
package com.vaadin.designer2.eclipse.licensing.dialog;

import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.eclipse.views.utils.ViewUtil;
import com.vaadin.designer2.i18n.Messages;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Base class for the product licensing dialogs.
 *
 */
public abstract class AbstractLicenseDialog extends Dialog {

    private static final String LICENSE_URL = "https://licensing.example/designer#license-modal"; //$NON-NLS-1$

    /**
     * Alias of the JFace OK id: pressing the button created with it takes the standard OK path, so
     * open() returns APPLY.
     */
    public static final int APPLY = OK;

    /**
     * Starts empty, so the OK button starts disabled unless setKey is called before the dialog is
     * opened; createDialogArea copies this value into the text field.
     */
    private String key = ""; //$NON-NLS-1$

    private Button ok;

    protected AbstractLicenseDialog(Shell parentShell) {
        super(parentShell);
    }

    public String getKey() {
        return key;
    }

    /**
     * Trims on write, so getKey never returns surrounding whitespace; the argument must be
     * non-null because trim() is called on it.
     */
    public void setKey(String licenseKey) {
        key = licenseKey.trim();
    }

    private void addLabel(String text, Composite container) {
        Label message = new Label(container, SWT.NONE);
        message.setText(text);
        message.setLayoutData(getLayoutData());
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(getCaption());
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        String okButtonTitle = getOKButtonTitle();
        if (okButtonTitle != null) {
            ok = createButton(parent, APPLY, okButtonTitle, true);
            updateOkButtonState();
        }
    }

    /**
     * Examples: " abc " becomes "abc" and enables OK; "ab c" and "   " both disable it.
     */
    private void updateOkButtonState() {
        final String trimmedKey = key.trim();
        ok.setEnabled(!StringUtils.isEmpty(trimmedKey)
                && !StringUtils.contains(trimmedKey, ' '));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayoutData(
                new GridData(GridData.FILL_BOTH));
        // Two columns: header, footer, link title and key field each span both columns through
        // getLayoutData, while the link text and its icon share one row.
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 10;
        layout.marginTop = 10;
        layout.marginRight = 10;
        layout.marginBottom = 10;
        layout.marginLeft = 10;
        container.setLayout(layout);

        if (!StringUtils.isEmpty(getHeader())) {
            addLabel(getHeader(), container);
        }

        // Link
        addLabel(getLicenseUrlTitle(), container);
        StyledText link = new StyledText(container, SWT.READ_ONLY);
        link.setEditable(false);
        link.setText(LICENSE_URL);
        link.setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        link.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_BLUE));
        link.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseUp(MouseEvent e) {
                openLicensePage();
            }
        });
        // The underline covers the whole text because getCharCount is read after setText.
        StyleRange linkUnderlineStyle = new StyleRange();
        linkUnderlineStyle.start = 0;
        linkUnderlineStyle.length = link.getCharCount();
        linkUnderlineStyle.underline = true;
        link.setStyleRange(linkUnderlineStyle);
        Image toolIcon = ViewUtil.getToolIcon("ext");
        // The icon is inverted on dark backgrounds so it stays visible against them.
        if (ViewUtil.isDark(parent.getBackground())) {
            toolIcon = ViewUtil.invertImage(toolIcon);
        }
        Label linkIcon = new Label(container, SWT.TRANSPARENT);
        linkIcon.setImage(toolIcon);
        linkIcon.setToolTipText(Messages.License_dialog_open_in_browser);
        linkIcon
                .setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        linkIcon.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseUp(MouseEvent e) {
                openLicensePage();
            }
        });

        // License key
        Text key = new Text(container, SWT.BORDER);
        // The local Text shadows the field, so this.key is needed here. The text is set before the
        // modify listener is attached, so setting it does not trigger the OK-button update.
        key.setText(this.key);
        key.setMessage(Messages.License_key_caption);
        key.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent event) {
                // Re-trims on every keystroke, so the button state and getKey always agree with
                // the visible text minus surrounding spaces.
                AbstractLicenseDialog.this.key = key.getText().trim();
                updateOkButtonState();
            }
        });
        key.setLayoutData(getLayoutData());

        if (!StringUtils.isEmpty(getFooter())) {
            addLabel(getFooter(), container);
        }

        return container;
    }

    private void openLicensePage() {
        VisualDesignerPluginUtil.openURL(LICENSE_URL);
    }

    protected String getFooter() {
        // An empty string means createDialogArea adds no footer row.
        return ""; //$NON-NLS-1$
    }

    protected String getHeader() {
        // An empty string means createDialogArea adds no header row.
        return ""; //$NON-NLS-1$
    }

    protected abstract String getCaption();

    private GridData getLayoutData() {
        // A new GridData is built for each control because SWT layout data must not be shared
        // between controls.
        final GridData layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.horizontalAlignment = SWT.FILL;
        layoutData.horizontalSpan = 2;
        return layoutData;
    }

    protected abstract String getLicenseUrlTitle();

    protected Button getOKButton() {
        return ok;
    }

    protected abstract String getOKButtonTitle();

}
