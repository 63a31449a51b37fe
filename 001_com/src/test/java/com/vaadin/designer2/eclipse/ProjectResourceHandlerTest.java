/*
 * Checks that a request for a theme's compiled stylesheet, in a project that holds only SCSS
 * sources, is answered with the URL of CSS compiled for that theme. Each test builds a fresh
 * workspace project on the headless platform and writes the SCSS files under the theme folder. It
 * then asks a ProjectResourceHandler to resolve the request path, using a proxy request that
 * supplies only the path info. The first test follows the result into the project's cache file.
 * The second reuses one handler across themes to show that the served CSS follows the requested
 * theme.
 */
package com.vaadin.designer2.eclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProjectResourceHandlerTest {

    /**
     * Workspace-relative folder under which the theme files are created; the request paths use
     * only the part from /VAADIN on.
     */
    private static final String THEMES = "src/main/resources/VAADIN/themes/";

    @BeforeClass
    public static void startPlatform() throws Exception {
        HeadlessPlatform.start();
    }

    @Test
    public void scssOnlyThemeIsServedCompiledFromTheCache() throws Exception {
        IProject project = HeadlessPlatform.createProject("scsstheme");
        HeadlessPlatform.createFile(project, THEMES + "mytheme/styles.scss",
                "@import \"mytheme.scss\";\n.mytheme { @include mytheme; }\n");
        HeadlessPlatform.createFile(project, THEMES + "mytheme/mytheme.scss",
                "@import \"../valo/valo.scss\";\n"
                        + "@mixin mytheme { @include valo; .big { font-size: 40px; } }\n");

        URL served = new ProjectResourceHandler(project)
                .resolveThemeResourceRequest(
                        request("/VAADIN/themes/mytheme/styles.css"), null);

        // The served URL must equal this file's location, so the cache path is part of what the
        // test pins down.
        IFile cache = project.getFile(".vaadin-designer2/designer-theme.css");
        assertTrue(cache.exists());
        assertEquals(cache.getLocationURI().toURL(), served);
        String css = IOUtils.toString(served, StandardCharsets.UTF_8);
        // ".mytheme .big" comes from the project's own mixin, while ".mytheme .v-button" shows
        // that the imported valo mixin was expanded as well.
        assertTrue(css.contains(".mytheme .big"));
        assertTrue(css.contains(".mytheme .v-button"));
    }

    @Test
    public void eachScssOnlyThemeIsServedItsOwnCss() throws Exception {
        IProject project = HeadlessPlatform.createProject("twothemes");
        HeadlessPlatform.createFile(project, THEMES + "first/styles.scss",
                ".first { color: red; }\n");
        HeadlessPlatform.createFile(project, THEMES + "second/styles.scss",
                ".second { color: blue; }\n");
        ProjectResourceHandler handler = new ProjectResourceHandler(project);

        // The order first, second, first checks that returning to a theme after another one was
        // served yields that theme's CSS again, not whatever was served last.
        for (String theme : new String[] { "first", "second", "first" }) {
            URL served = handler.resolveThemeResourceRequest(
                    request("/VAADIN/themes/" + theme + "/styles.css"), null);
            String css = IOUtils.toString(served, StandardCharsets.UTF_8);
            // The CSS text is the assertion message, so a failure shows what was served; the
            // trailing space matches a selector such as ".first {".
            assertTrue(css, css.contains("." + theme + " "));
        }
    }

    /**
     * getPathInfo returns the given path and every other method returns null, so only the path
     * info carries data; a method with a primitive return type would fail when unboxing that null.
     */
    private static HttpServletRequest request(String pathInfo) {
        return (HttpServletRequest) Proxy.newProxyInstance(
                HttpServletRequest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class },
                (proxy, method, args) -> "getPathInfo".equals(method.getName())
                        ? pathInfo
                        : null);
    }
}
