/*
 * Validates design files the way the decorator does. Each file gets a DesignServiceFactoryProvider
 * of its own, registered only for one validation, and its contents are checked through
 * VaadinModelUtil with that provider's factory id. One design has a single root component in its
 * body and the other has two sibling roots; only the first passes.
 */
package com.vaadin.designer2.eclipse.editors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vaadin.designer2.eclipse.HeadlessPlatform;
import com.vaadin.designer2.model.vaadin.VaadinModelUtil;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The validation the decorator runs on a design file, with the file's own service factory.
 */
public class DesignDecorationTest {

    /**
     * Shared by both designs; created once in the class setup, after the platform has started.
     */
    private static IProject project;

    @BeforeClass
    public static void startPlatform() throws Exception {
        HeadlessPlatform.start();
        project = HeadlessPlatform.createProject("decoration");
    }

    @Test
    public void designWithOneRootIsValidAndWithTwoRootsInvalid() throws Exception {
        IFile valid = HeadlessPlatform.createFile(project, "Valid.html",
                "<!doctype html><html><head><meta charset=\"UTF-8\"></head><body>"
                        + "<vaadin-vertical-layout><vaadin-button>OK</vaadin-button>"
                        + "</vaadin-vertical-layout></body></html>");
        IFile twoRoots = HeadlessPlatform.createFile(project, "TwoRoots.html",
                "<!doctype html><html><head></head><body>"
                        + "<vaadin-button>A</vaadin-button><vaadin-button>B</vaadin-button>"
                        + "</body></html>");

        assertTrue(isValid(valid));
        assertFalse(isValid(twoRoots));
    }

    private static boolean isValid(IFile file) throws Exception {
        DesignServiceFactoryProvider provider = new DesignServiceFactoryProvider(
                file);
        // Registration comes before validation because the id passed to validateHtmlSource must
        // refer to this registered factory; the finally block unregisters it even when reading or
        // validating throws.
        provider.registerServiceFactory();
        // try-with-resources closes the content stream before the finally block unregisters the
        // provider.
        try (InputStream stream = file.getContents()) {
            return VaadinModelUtil.validateHtmlSource(
                    provider.getServiceFactoryId(), stream).isValid();
        } finally {
            provider.unregisterServiceFactory();
        }
    }
}
