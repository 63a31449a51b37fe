package com.vaadin.designer2.eclipse.wizards;

import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.eclipse.views.utils.ViewUtil;
import com.vaadin.designer2.services.DesignCompatibilityValidator;
import com.vaadin.designer2.services.VaadinVersion;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;

public class WizardUtils {

    /**
     * Fetch and set the vaadin icon for the wizard page.
     */
    public static void setVaadinIcon(WizardPage wizardPage) {
        // Called from page constructors such as TemplateWithThemePage, so every wizard page shows
        // the same logo.
        wizardPage.setImageDescriptor(ImageDescriptor.createFromImage(
                ViewUtil.getIcon("wizard", "designer-logo-white-64.png")));
    }

    /**
     * Checks if project is compatible with the Vaadin Designer 2.
     *
     * @param project Project to check
     * @return true if compatible
     */
    public static boolean isCompatibleProject(IProject project) {
        VaadinVersion vaadinVersion = VisualDesignerPluginUtil.getProjectVaadinVersion(project);

        DesignCompatibilityValidator.Status status = DesignCompatibilityValidator.validateProjectVersion(vaadinVersion);
        // Only COMPATIBLE counts. Every other validator status makes the project incompatible.
        return status == DesignCompatibilityValidator.Status.COMPATIBLE;
    }

}
