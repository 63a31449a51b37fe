/*
 * Shows one toolbar button that sends a feedback mail while the plugin's error buffer is empty and
 * mails the logged errors otherwise. It listens to the error buffer so that the icon and tooltip
 * follow each added error and each emptying. Those callbacks can arrive off the UI thread, so the
 * refresh is moved onto it. The listener is added after the button exists and removed in dispose.
 */
package com.vaadin.designer2.eclipse.editors;

import com.vaadin.designer2.eclipse.util.ErrorBufferListener;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.eclipse.views.utils.ViewUtil;
import com.vaadin.designer2.i18n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class SendErrorsOrFeedbackActionItem extends EditorToolBarController.VaadinEditorActionItem
        implements ErrorBufferListener {

    private ToolItem toolItem;

    public SendErrorsOrFeedbackActionItem(VaadinEditorPart editorPart) {
        super(editorPart);
    }

    @Override
    public void bufferEmptied() {
        updateInUIThread();
    }

    @Override
    public void errorAdded() {
        updateInUIThread();
    }

    @Override
    public void createItem(ToolBar toolBar) {

        toolItem = new ToolItem(toolBar, SWT.PUSH);

        toolItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The buffer is checked at click time rather than read from the icon, so the
                // action always matches the buffer's current state.
                if (VisualDesignerPluginUtil.isErrorBufferEmpty()) {
                    provideFeedback();
                } else {
                    VisualDesignerPluginUtil.sendErrorsMail(getProject());
                }
            }
        });

        // Sets the initial icon before listening; later refreshes come from the listener
        // callbacks.
        update();

        VisualDesignerPluginUtil.addErrorBufferListener(this);
    }

    @Override
    public void dispose() {
        VisualDesignerPluginUtil.removeErrorBufferListener(this);
    }

    /**
     * Display.getCurrent is null off the UI thread, so the refresh is queued with asyncExec there;
     * on the UI thread it runs at once.
     */
    private void updateInUIThread() {
        if (Display.getCurrent() == null) {
            Display.getDefault().asyncExec(this::update);
        } else {
            update();
        }
    }

    private void update() {
        // Guards against callbacks that arrive before createItem or after the toolbar has been
        // disposed.
        if (toolItem == null || toolItem.isDisposed()) {
            return;
        }

        String icon;
        String tooltip;
        if (VisualDesignerPluginUtil.isErrorBufferEmpty()) {
            icon = "feedback";
            tooltip = Messages.Editor_toolbar_provide_feedback;
        } else {
            icon = "error_report";
            tooltip = Messages.MailLoggedErrorsActionItem_Errors_happened;
        }

        toolItem.setImage(ViewUtil.getToolIcon(icon));
        toolItem.setToolTipText(tooltip);
    }

    private void provideFeedback() {
        // The subject ends with the plugin version. The body is the feedback prompt, a blank line,
        // then the project's system info.
        String subject = Messages.Mail_subject_provide_feedback + " " + VisualDesignerPluginUtil.getPluginVersion();
        String to = "feedback@vendor.example";

        StringBuilder message = new StringBuilder();
        message.append(Messages.Mail_body_provide_feedback);
        message.append(System.lineSeparator());
        message.append(System.lineSeparator());

        message.append(VisualDesignerPluginUtil.getSystemInfo(getProject()));
        message.append(System.lineSeparator());
        message.append(System.lineSeparator());

        VisualDesignerPluginUtil.sendMail(subject, to, message.toString());
    }

}
