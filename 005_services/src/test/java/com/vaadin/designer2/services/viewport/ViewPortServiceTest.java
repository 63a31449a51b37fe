/*
 * Tests the editor-scoped ViewPortService and the EditorProperties it holds. The service tells its
 * listeners of each new properties object and writes the paper size into it, and the properties
 * send one event per value that really changes. Properties go to and from JSON with paper size
 * left out, fall back to defaults on unreadable JSON and skip unknown keys. Namespaces are kept
 * under a lower-case prefix, and editor activation reaches each listener, which can be added only
 * once.
 */
package com.vaadin.designer2.services.viewport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.vaadin.designer2.services.LocalTestProvider;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ViewPortServiceTest {

    private final LocalTestProvider provider = new LocalTestProvider("editor");
    private ViewPortService service;

    @Before
    public void setUp() {
        provider.registerServiceFactory();
        service = ServiceFactory.getService("editor", ViewPortService.class);
    }

    @After
    public void tearDown() {
        provider.unregisterServiceFactory();
    }

    @Test
    public void newPropertiesAndTheirChangesReachTheListeners() {
        List<PropertiesProvider> providers = new ArrayList<>();
        service.addPropertyChangeListener(providers::add);
        PropertiesProvider properties = EditorProperties.create();
        service.setProperties(properties);
        assertEquals(List.of(properties), providers);

        List<String> events = new ArrayList<>();
        properties.addEditorPropertyListener(event -> events.add(
                event.getProperty() + " " + event.getOldValue() + "->"
                        + event.getNewValue()));
        // Both values change from 0, which gives one event for width and one for height.
        service.setPaperSize(800, 600);
        // The same width again changes nothing.
        service.setPaperSize(800, 500);

        // Each event carries the property name with its old and new values, and the 0 shows the
        // size before any was set.
        assertEquals(List.of("PAPER_WIDTH 0->800", "PAPER_HEIGHT 0->600",
                "PAPER_HEIGHT 600->500"), events);
        assertEquals(800, service.getPaperWidth());
    }

    @Test
    public void persistedPropertiesSurviveAJsonRoundTrip() {
        PropertiesProvider properties = EditorProperties.create();
        properties.setTheme("mytheme");
        properties.setSnappingDistance(15);
        properties.setRulersVisible(false);
        properties.setPaperWidth(800);

        // create(String) reads what toJsonString wrote, giving a separate properties object.
        PropertiesProvider read = EditorProperties
                .create(properties.toJsonString());

        assertEquals("mytheme", read.getTheme());
        assertEquals(15, read.getSnappingDistance());
        assertEquals(false, read.isRulersVisible());
        // Paper size is not kept in the design.
        assertEquals(0, read.getPaperWidth());
        // Whole numbers come back as integers, so setting the same value is no change.
        List<EditorPropertyEvent> events = new ArrayList<>();
        read.addEditorPropertyListener(events::add);
        // Had 15 come back from JSON as a floating value, setting the integer 15 would differ from
        // it and fire an event.
        read.setSnappingDistance(15);
        assertEquals(List.of(), events);
    }

    @Test
    public void unreadableJsonGivesTheDefaultsAndUnknownNamesAreSkipped() {
        // "{not json" cannot be parsed, yet create still returns properties, with every value at
        // its default.
        PropertiesProvider broken = EditorProperties.create("{not json");
        assertEquals(EditorProperties.DEFAULT_SNAPPING_DISTANCE,
                broken.getSnappingDistance());
        assertTrue(broken.isRulersVisible());

        PropertiesProvider unknown = EditorProperties
                .create("{\"NO_SUCH_PROPERTY\":1,\"THEME\":\"valo\"}");
        assertEquals("valo", unknown.getTheme());
    }

    @Test
    public void namespacesAreKeptByLowerCasePrefixExceptVaadinsOwn() {
        PropertiesProvider properties = EditorProperties.create();
        properties.addNamespace("My", "org.example.ui");
        assertEquals("org.example.ui", properties.getNamespaces().get("my"));
        // The "v" prefix is refused with IllegalArgumentException, and so is a prefix of only
        // whitespace.
        assertThrows(IllegalArgumentException.class,
                () -> properties.addNamespace("v", "com.vaadin.ui"));
        assertThrows(IllegalArgumentException.class,
                () -> properties.addNamespace(" ", "org.example.ui"));
    }

    @Test
    public void activationReachesTheListenersOnce() {
        List<String> activations = new ArrayList<>();
        EditorActivatedListener listener = () -> activations.add("activated");
        service.addEditorActivatedListener(listener);
        // Adding the same listener twice is refused, so it stays registered once.
        assertThrows(IllegalArgumentException.class,
                () -> service.addEditorActivatedListener(listener));

        service.fireEditorActivated();
        service.removeEditorActivatedListener(listener);
        // After removal the second firing reaches no one, which leaves a single recorded
        // activation.
        service.fireEditorActivated();
        assertEquals(List.of("activated"), activations);
    }
}
