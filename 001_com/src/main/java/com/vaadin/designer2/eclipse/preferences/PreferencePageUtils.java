/*
 * Builds the SWT widgets that Designer preference pages embed: an optional bordered group of
 * environment warnings and a vertical column of clickable links. Warnings use a two-column grid.
 * Each warning adds a warning icon followed by wrapped text, so the icon and its message share a
 * row. Each link's visible text is the URL itself, and a shared listener opens whatever anchor
 * text was clicked.
 */
package com.vaadin.designer2.eclipse.preferences;

import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.i18n.Messages;

import java.text.MessageFormat;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers for Designer preference pages.
 *
 */
class PreferencePageUtils {

    private static final String FAQ_URL = "https://product.example/designer/faq";
    private static final String RELEASE_NOTES_URL =
            "https://product.example/designer/release-notes";

    private PreferencePageUtils() {
    }

    /**
     * Adds warnings about unsupported JVM and GTK environments.
     *
     * @param parent
     *            Parent composite.
     */
    public static void createWarnings(Composite parent) {
        // When the environment is compatible, nothing is added to the parent, not even an empty
        // group.
        if (VisualDesignerPluginUtil.isCompatibleEnvironment()) {
            return; // No warnings
        }

        // The two columns are filled in creation order, so each warning must add its icon before
        // its label to keep the icon on the left.
        final GridLayout layout = new GridLayout(2, false);
        final Group group = new Group(parent, SWT.BORDER);
        group.setLayout(layout);

        if (!VisualDesignerPluginUtil.isJVMCompatible()) {
            addWarningIcon(group);
            Label jdkRecommendation = new Label(group, SWT.WRAP);
            jdkRecommendation.setFont(JFaceResources.getTextFont());
            // The message placeholders are filled in order with VM name, Java version and vendor.
            jdkRecommendation.setText(MessageFormat.format(
                    Messages.JDK_version_unsupported, SystemUtils.JAVA_VM_NAME,
                    SystemUtils.JAVA_VERSION, SystemUtils.JAVA_VENDOR));
            // The 485-pixel width hint gives the wrapping label a fixed width to wrap against, and
            // the height is computed from that width.
            jdkRecommendation
                    .setLayoutData(new GridData(485, SWT.DEFAULT));
        }

        if (VisualDesignerPluginUtil.isGTK3()) {
            addWarningIcon(group);
            Label gtkRecommendation = new Label(group, SWT.WRAP);
            gtkRecommendation.setFont(JFaceResources.getTextFont());
            gtkRecommendation.setText(Messages.Settings_gtk_recommendation);
            gtkRecommendation
                    .setLayoutData(new GridData(485, SWT.DEFAULT));

            // This third label has no icon before it, so it spans both columns and takes a full
            // row under the GTK recommendation.
            Label gtkCommands = new Label(group, SWT.WRAP);
            // This is the text font descriptor resized to a height of 10, which keeps the command
            // text monospaced and at a fixed size.
            FontDescriptor monospace = JFaceResources.getTextFontDescriptor()
                    .setHeight(10);
            gtkCommands.setFont(monospace.createFont(Display.getDefault()));
            gtkCommands
                    .setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
            gtkCommands.setText(Messages.Settings_gtk_command);

            GridData gridData = new GridData(500, SWT.DEFAULT);
            gridData.horizontalSpan = 2;
            gridData.verticalSpan = 1;
            gtkCommands.setLayoutData(gridData);
        }

    }

    /**
     * Creates link explorer composite.
     *
     * @param parent
     *            Parent composite.
     */
    public static void createLinks(Composite parent) {
        Composite composite = new Composite(parent, SWT.NO_BACKGROUND);
        composite.setLayout(new RowLayout(SWT.VERTICAL));
        ((RowLayout) composite.getLayout()).spacing = 0;
        Link faqLink = new Link(composite, 0);
        faqLink.setFont(JFaceResources.getTextFont());
        // The anchor has no href, so SWT reports the text between the tags as the selection text,
        // which is the URL itself.
        faqLink.setText("<a>" + FAQ_URL + "</a>");
        faqLink.addSelectionListener(new LinkListener());
        Link relnotesLink = new Link(composite, 0);
        relnotesLink.setFont(JFaceResources.getTextFont());
        relnotesLink.setText("<a>" + RELEASE_NOTES_URL + "</a>");
        relnotesLink.addSelectionListener(new LinkListener());
    }

    /**
     * Fills the first grid column of a warning row. It does not grab extra space, so the message
     * label to its right gets the remaining width.
     */
    private static void addWarningIcon(Composite parent) {
        Label gtkWarnIcon = new Label(parent, SWT.NONE);
        gtkWarnIcon.setImage(PlatformUI.getWorkbench().getSharedImages()
                .getImage("IMG_OBJS_WARN_TSK"));
        gtkWarnIcon.setLayoutData(
                new GridData(SWT.TOP, SWT.LEFT, false, false));
    }

    /**
     * Opens preference link in browser.
     *
     */
    private static class LinkListener extends SelectionAdapter {
        /**
         * e.text holds the clicked anchor's text, which createLinks sets to the full URL.
         */
        @Override
        public void widgetSelected(SelectionEvent e) {
            VisualDesignerPluginUtil.openURL(e.text);
        }
    }

}
