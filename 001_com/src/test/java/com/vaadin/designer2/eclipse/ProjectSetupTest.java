/*
 * Checks that a project created after the headless platform has started still gets the plug-in's
 * per-project objects. They are found as session properties of the project: an
 * EclipseApplicationServer under the plug-in's server key, and ProjectComponents and ThemesSupport
 * under the qualified names derived from their classes.
 */
package com.vaadin.designer2.eclipse;

import static org.junit.Assert.assertTrue;

import com.vaadin.designer2.eclipse.internal.EclipseApplicationServer;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;

import org.eclipse.core.resources.IProject;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProjectSetupTest {

    @BeforeClass
    public static void startPlatform() throws Exception {
        HeadlessPlatform.start();
    }

    @Test
    public void projectAddedAfterStartGetsItsJobsAndServer() throws Exception {
        IProject project = HeadlessPlatform.createProject("setup");

        assertTrue(project.getSessionProperty(VisualDesignerPlugin.SERVER_QNAME) instanceof EclipseApplicationServer);
        assertTrue(project.getSessionProperty(VisualDesignerPluginUtil
                .getQualifiedName(ProjectComponents.class)) instanceof ProjectComponents);
        assertTrue(project.getSessionProperty(VisualDesignerPluginUtil
                .getQualifiedName(ThemesSupport.class)) instanceof ThemesSupport);
    }
}
