/*
 * Wraps JDT's source-folder chooser so another wizard page can reuse its controls under its own
 * label. The private ContainerPage subclass supplies the folder field through
 * createContainerControls but never builds a page of its own. It accepts non-Java projects by
 * turning that warning into an OK status, and rewrites other messages to use the caller's label.
 * On every field change it forwards the resulting container status to the registered
 * StatusChangedListeners, in the order they were added.
 */
package com.vaadin.designer2.eclipse.wizards;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.NewWizardMessages;
import org.eclipse.jdt.ui.wizards.NewContainerWizardPage;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;

/**
 * Source selection. Hosts trivial UI for choosing a folder.
 */
public class SourceSelection {

    private ContainerPage containerPage;
    private String label;
    /**
     * A LinkedHashSet notifies listeners in registration order, and adding the same listener twice
     * registers it only once.
     */
    private Set<StatusChangedListener> statusListeners = new LinkedHashSet<>();

    public SourceSelection(String label, IPackageFragmentRoot initialSource) {
        this.label = label;
        // The root is passed with true, which leaves the folder field editable.
        this.containerPage = new ContainerPage(initialSource);
    }

    public SourceSelection(String label, IStructuredSelection initialSelection) {
        this.label = label;
        // The starting folder is worked out from the selected resource rather than given directly.
        this.containerPage = new ContainerPage(initialSelection);
    }

    public void addStatusChangeListener(StatusChangedListener listener) {
        statusListeners.add(listener);
    }

    public void createContainerControls(Composite parent, int nColumns) {
        containerPage.createContainerControls(parent, nColumns);
    }

    public IPackageFragmentRoot getPackageFragmentRoot() {
        return containerPage.getPackageFragmentRoot();
    }

    public void setPackageFragmentRoot(IPackageFragmentRoot packageFragmentRoot) {
        // Passing true keeps the field editable after the root is set programmatically.
        containerPage.setPackageFragmentRoot(packageFragmentRoot, true);
    }

    public IStatus getStatus() {
        return containerPage.getStatus();
    }

    public void removeStatusChangeListener(StatusChangedListener listener) {
        statusListeners.remove(listener);
    }

    /**
     * Runs on every container field change, including changes whose status is OK, so listeners can
     * clear an earlier error.
     */
    protected void fireStatusChange(IStatus status) {
        for (StatusChangedListener listener : statusListeners) {
            listener.statusChanged(status);
        }
    }

    /**
     * Adapter interface for updates on the container page.
     */
    public interface StatusChangedListener {
        void statusChanged(IStatus status);
    }

    private class ContainerPage extends NewContainerWizardPage {

        public ContainerPage(IPackageFragmentRoot initialSource) {
            super("");
            // The page name is empty because this page is never added to a wizard; only its
            // container controls are used.
            setPackageFragmentRoot(initialSource, true);
        }

        public ContainerPage(IStructuredSelection initialSelection) {
            super("");
            // getInitialJavaElement maps the selection to a Java element, and initContainerPage
            // derives the initial source folder from it.
            IJavaElement jelem = getInitialJavaElement(initialSelection);
            initContainerPage(jelem);
        }

        /**
         * Left empty so that the page builds no control tree; the caller places the container
         * controls in its own composite instead.
         */
        @Override
        public void createControl(Composite parent) {
            // no-op
        }

        @Override
        public IPackageFragmentRoot getPackageFragmentRoot() {
            return super.getPackageFragmentRoot();
        }

        @Override
        protected void createContainerControls(Composite parent,
                int nColumns) {
            // Overridden here so the enclosing SourceSelection can call this protected base method
            // across packages.
            super.createContainerControls(parent, nColumns);
        }

        @Override
        protected String getContainerLabel() {
            // Supplies the field label, so a label of "Design" shows as "Design:".
            return label + ":";
        }

        protected IStatus getStatus() {
            return fContainerStatus;
        }

        @Override
        protected IStatus containerChanged() {
            IStatus status = super.containerChanged();
            // The warning is matched by its message text, and Objects.equals keeps a null message
            // from throwing.
            if (Objects.equals(status.getMessage(),
                    NewWizardMessages.NewContainerWizardPage_warning_NotAJavaProject) &&
                    status.getSeverity() != IStatus.OK) {
                // Allow selection of non-Java projects.
                return new Status(IStatus.OK, "com.vaadin.designer2", null);
            }
            return status;
        }

        @Override
        protected void handleFieldChanged(String fieldName) {
            // Only non-OK statuses are rewritten, so the plain Status returned by containerChanged
            // for non-Java projects never reaches the StatusInfo cast.
            if (!fContainerStatus.isOK()) {
                StatusInfo statusInfo = (StatusInfo) fContainerStatus;
                // Substitutes the caller's label for the base page's wording, so with label
                // "Design" a message starting "Source folder" starts "Design" instead.
                String message = statusInfo.getMessage()
                        .replace("Source folder", label);
                // Setting the message again also resets the severity, so the original severity is
                // reapplied; INFO and any other non-OK severity become info.
                switch (statusInfo.getSeverity()) {
                case IStatus.ERROR:
                    statusInfo.setError(message);
                    break;
                case IStatus.WARNING:
                    statusInfo.setWarning(message);
                    break;
                case IStatus.INFO:
                default:
                    statusInfo.setInfo(message);
                    break;
                }
            }
            fireStatusChange(getStatus());
        }
    }
}
