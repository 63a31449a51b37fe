/*
 * Tests the editor-scoped ThemeService on top of the viewport service's properties, which setUp
 * installs before it asks for the theme service. Setting a ProjectThemes picks its preferred theme
 * and writes it to the properties, a current theme missing from the new set falls back to "valo",
 * and a theme written straight to the properties still reaches the theme listeners. ProjectThemes
 * refuses user themes that repeat an added or built-in name.
 */
package com.vaadin.designer2.services.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vaadin.designer2.services.LocalTestProvider;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ThemeService;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.viewport.EditorProperties;
import com.vaadin.designer2.services.viewport.PropertiesProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ThemeServiceTest {

    private final LocalTestProvider provider = new LocalTestProvider("editor");
    private final List<String> themeEvents = new ArrayList<>();
    private PropertiesProvider properties;
    private ThemeService service;

    @Before
    public void setUp() {
        provider.registerServiceFactory();
        // The theme service follows the viewport's properties, so they come first.
        properties = EditorProperties.create();
        ServiceFactory.getService("editor", ViewPortService.class)
                .setProperties(properties);
        service = ServiceFactory.getService("editor", ThemeService.class);
        service.addThemeChangeListener(themeEvents::add);
    }

    @After
    public void tearDown() {
        provider.unregisterServiceFactory();
    }

    @Test
    public void theProjectsThemesSetTheDesignsThemeAndTellTheListeners() {
        ProjectThemes themes = new ProjectThemes();
        themes.addUserTheme("mytheme");
        themes.setPreferredTheme("mytheme");
        List<ProjectThemes> themesEvents = new ArrayList<>();
        service.addThemesChangeListener(themesEvents::add);

        service.setThemes(themes);

        assertEquals("mytheme", service.getTheme());
        // The chosen theme is also written through to the viewport properties.
        assertEquals("mytheme", properties.getTheme());
        assertEquals(List.of("mytheme"), themeEvents);
        assertEquals(List.of(themes), themesEvents);
        assertSame(themes, service.getThemes());
    }

    @Test
    public void aThemeMissingFromTheNewSetGivesWayToTheDefault() {
        // The theme is set first and its event cleared, so only the fallback is recorded.
        service.setTheme("removed");
        ProjectThemes themes = new ProjectThemes();
        themes.addUserTheme("mytheme");
        themeEvents.clear();

        service.setThemes(themes);

        // With no preferred theme given, the fallback here is "valo", not the user theme
        // "mytheme".
        assertEquals("valo", service.getTheme());
        assertEquals(List.of("valo"), themeEvents);
    }

    @Test
    public void aThemeSetOnThePropertiesAsByUndoTellsTheListeners() {
        service.setTheme("mytheme");
        themeEvents.clear();

        // The service follows the properties, so a change made there without setTheme still
        // reaches the theme listeners.
        properties.setTheme("valo");

        assertEquals(List.of("valo"), themeEvents);
    }

    @Test
    public void userThemesAreSortedAndNeverShadowABuiltInOne() {
        ProjectThemes themes = new ProjectThemes();
        // valo is built in, so adding it as a user theme returns false, yet contains still finds
        // it.
        assertFalse(themes.addUserTheme("valo"));
        assertTrue(themes.addUserTheme("zeta"));
        assertTrue(themes.addUserTheme("alpha"));
        assertFalse(themes.addUserTheme("alpha"));
        themes.setPreferredTheme(null);

        // zeta was added before alpha, yet alpha is the default: with no preferred theme the first
        // user theme by name is taken.
        assertEquals("alpha", themes.getDefaultTheme());
        assertTrue(themes.contains("valo"));
    }
}
