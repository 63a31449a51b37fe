package com.vaadin.designer2.eclipse.util;

import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.services.VaadinVersion;

import java.text.MessageFormat;

public class VaadinVersionMessages {

    private VaadinVersionMessages() {
        // Don't construct me
    }

    /**
     * Returns the message to be shown to the user to warn about an unsupported
     * Vaadin version or a version that should be upgraded.
     *
     * @param vaadinVersion
     *            the current Vaadin version on the project.
     * @return the message.
     */
    public static String getVaadinVersionWarningMessage(
            final VaadinVersion vaadinVersion) {
        // This check runs first, so the unsupported message wins when both checks hold.
        if (vaadinVersion.isLessThanSupported()) {
            // Version is below the supported minimum
            return MessageFormat.format(Messages.VAADIN_version_unsupported,
                    vaadinVersion.getVersionString(),
                    VaadinVersion.RECOMMENDED_VERSION.getVersionString());
        } else if (vaadinVersion.isLessThanRecommended()) {
            // Version is supported but below the recommended one
            return MessageFormat.format(Messages.VAADIN_patch_version_suboptimal,
                    vaadinVersion.getVersionString(),
                    VaadinVersion.RECOMMENDED_VERSION.getVersionString());
        } else {
            throw new IllegalStateException("Method called on VaadinVersion"
                    + " that is greater than VaadinVersion.RECOMMENDED_VERSION"
                    + " (" + VaadinVersion.RECOMMENDED_VERSION.getVersionString()
                    + "), no warning message should be displayed");
        }
    }

}
