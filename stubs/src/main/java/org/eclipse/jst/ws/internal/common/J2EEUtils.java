package org.eclipse.jst.ws.internal.common;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the web tools' J2EE helpers: no project is a web project.
 */
public final class J2EEUtils {

    private J2EEUtils() {
    }

    public static boolean isWebComponent(IProject project) {
        // This always gives false, whereas the web tools give true for dynamic web projects.
        return false;
    }

    /**
     * @return the workspace path of the web content folder; null, as no web project is known
     */
    public static IPath getWebContentPath(IProject project) {
        return null;
    }
}
