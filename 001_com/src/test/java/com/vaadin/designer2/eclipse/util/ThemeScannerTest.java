/*
 * Checks which folders under a project's theme directory count as user themes. A folder with
 * styles.scss and one with only styles.css count; one whose styles.scss holds only whitespace and
 * one without a styles file do not. The user themes are expected in the order compiled, mytheme,
 * and valo is the only built-in theme reported.
 */
package com.vaadin.designer2.eclipse.util;

import static org.junit.Assert.assertEquals;

import com.vaadin.designer2.eclipse.HeadlessPlatform;
import com.vaadin.designer2.services.theme.ProjectThemes;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.junit.BeforeClass;
import org.junit.Test;

public class ThemeScannerTest {

    private static final String THEMES = "src/main/resources/VAADIN/themes/";

    @BeforeClass
    public static void startPlatform() throws Exception {
        HeadlessPlatform.start();
    }

    @Test
    public void themeFoldersWithStylesAreUserThemes() throws Exception {
        IProject project = HeadlessPlatform.createProject("themes");
        HeadlessPlatform.createFile(project, THEMES + "mytheme/styles.scss",
                "@import \"mytheme.scss\";");
        // An empty styles.css still makes a theme, whereas a whitespace-only styles.scss below
        // does not.
        HeadlessPlatform.createFile(project, THEMES + "compiled/styles.css",
                "");
        HeadlessPlatform.createFile(project, THEMES + "blank/styles.scss",
                " \n ");
        HeadlessPlatform.createFile(project, THEMES + "images/logo.txt",
                "no theme");

        ProjectThemes themes = ThemeScanner.getProjectThemes(project);

        assertEquals(Arrays.asList("compiled", "mytheme"),
                new ArrayList<>(themes.getUserThemes()));
        assertEquals(Arrays.asList("valo"),
                new ArrayList<>(themes.getBuiltInThemes()));
    }
}
