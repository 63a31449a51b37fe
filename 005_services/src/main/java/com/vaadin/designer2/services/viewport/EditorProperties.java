/*
 * Holds the editor's view settings in one map keyed by EditorProperty, fills in defaults on
 * construction and can be rebuilt from JSON. The typed getters and setters all go through
 * getPropertyValue and setProperty, so every change passes one equality check and one listener
 * dispatch. create(String) starts from the defaults and lays the parsed map over them, while
 * toJsonString writes back only the keys marked as persisted in HTML. Namespaces and the Vaadin
 * version live in separate fields, so they never appear in the JSON or in change events.
 */
package com.vaadin.designer2.services.viewport;

import static com.vaadin.designer2.services.viewport.EditorProperty.*;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vaadin.designer2.services.VaadinVersion;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class EditorProperties implements PropertiesProvider {

    public static final int DEFAULT_GRID_SIZE = 20;
    public static final int DEFAULT_SNAPPING_DISTANCE = 10;
    /**
     * Not to be used except in serializing to json
     */
    private static Gson GSON = new GsonBuilder().create();
    private static final Logger LOGGER = Logger
            .getLogger(EditorProperties.class.getCanonicalName());
    /**
     * Copy-on-write list: the dispatch loop in setProperty walks a snapshot, so a listener may add
     * or remove listeners during a callback without disturbing the loop.
     */
    private final transient List<EditorPropertyListener> editorPropertyListeners = new CopyOnWriteArrayList<>();
    private final Map<String, String> namespaces = new HashMap<>();
    /**
     * LinkedHashMap keeps insertion order, so JSON output lists keys in the constructor's default
     * order. Keys first set later, such as THEME, come at the end.
     */
    private final Map<EditorProperty, Object> properties = new LinkedHashMap<>();
    private VaadinVersion vaadinVersion = null;

    /**
     * No listeners exist yet, so these defaults fire no events. Setting GRID_TYPE to null does
     * nothing, because setProperty finds null equal to the absent value. That key stays out of the
     * map until a non-null grid is set. JAVA_SOURCES_ROOT and THEME are also absent and read as
     * null.
     */
    private EditorProperties() {
        setProperty(EditorProperty.RULERS_VISIBLE, true);
        setProperty(EditorProperty.GUIDELINES_VISIBLE, false);
        setProperty(EditorProperty.SNAP_TO_OBJECTS, true);
        setProperty(EditorProperty.SNAP_TO_GRID, true);
        setProperty(EditorProperty.SNAPPING_DISTANCE,
                DEFAULT_SNAPPING_DISTANCE);
        setProperty(EditorProperty.GRID_TYPE, null);
        setProperty(EditorProperty.PAPER_WIDTH, 0);
        setProperty(EditorProperty.PAPER_HEIGHT, 0);
        setProperty(EditorProperty.PAPER_SCROLL_LEFT, 0);
        setProperty(EditorProperty.PAPER_SCROLL_TOP, 0);
        setProperty(EditorProperty.GENERATE_GETTERS, false);
    }

    /**
     * Each call returns a separate instance with defaults and no listeners.
     */
    public static EditorProperties create() {
        return new EditorProperties();
    }

    /**
     * Returns the defaults with the JSON's entries laid over them. If anything throws, for example
     * the loop on a null map that Gson returns for null input, the exception is logged and the
     * plain defaults are returned, since putAll is never reached. Entries go straight into the
     * map, so no events fire.
     */
    public static PropertiesProvider create(String jsonString) {
        EditorProperties properties = create();
        try {
            Gson gson = new Gson();
            Map<EditorProperty, Object> fromJson = gson.fromJson(jsonString,
                    new TypeToken<Map<EditorProperty, Object>>() {
                    }.getType());

            /*
             * Fix up ints. Look for values that look like doubles but can be
             * converted to ints.
             */
            for (Entry<EditorProperty, Object> entry : fromJson.entrySet()) {
                // Gson reads JSON numbers into an Object as Double, so a stored 10 comes back as
                // 10.0. The string "10.0" passes both tests and becomes Integer 10, while 12.5
                // stays a Double. Without this, a later setSnappingDistance(10) would fire a
                // change, because Integer 10 and Double 10.0 are not equal.
                String stringValue = String.valueOf(entry.getValue());
                if (NumberUtils.isNumber(stringValue)
                        && stringValue.endsWith(".0")) {
                    entry.setValue(Double.valueOf(stringValue).intValue());
                }
            }

            /*
             * Remove the null key, which unknown property names in the JSON
             * are mapped to.
             */
            fromJson.remove(null);

            properties.properties.putAll(fromJson);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Couldn't read properties from json.", e);
        }
        return properties;
    }

    @Override
    public void addEditorPropertyListener(EditorPropertyListener listener) {
        // Equality uses the listener's equals, so registering an equal listener twice throws
        // instead of adding a second entry.
        if (editorPropertyListeners.contains(listener)) {
            throw new IllegalArgumentException(
                    "Listener has already been added");
        }
        editorPropertyListeners.add(listener);
    }

    @Override
    public void addNamespace(String prefix, String namespace) {
        // Blank means null, empty or whitespace only. Each check throws before anything is stored.
        if (StringUtils.isBlank(prefix)) {
            throw new IllegalArgumentException("Prefix cannot be blank");
        }
        if (StringUtils.isBlank(namespace)) {
            throw new IllegalArgumentException("Namespace cannot be blank");
        }
        if ("com.vaadin.ui".equals(namespace)) {
            throw new IllegalArgumentException(
                    "Tried to add Vaadin namespace");
        }

        // prefixes are stored in lower case
        String convertedPrefix = prefix.toLowerCase();

        // Because prefixes are lower-cased first, adding "V" and then "v" leaves one entry under
        // "v" holding the second namespace. An existing prefix is overwritten without warning.
        namespaces.put(convertedPrefix, namespace);
    }

    @Override
    public String getGrid() {
        // Null until a non-null grid type has been set, because the constructor's null default
        // never enters the map.
        return (String) getPropertyValue(GRID_TYPE);
    }

    @Override
    public String getJavaSourcesRoot() {
        // Null until a root is set or loaded, since the constructor gives this key no default.
        return (String) this.getPropertyValue(JAVA_SOURCES_ROOT);
    }

    @Override
    public Map<String, String> getNamespaces() {
        // Read-only view over the live map, so later addNamespace calls show through it.
        return Collections.unmodifiableMap(namespaces);
    }

    @Override
    public int getPaperHeight() {
        // Number.intValue accepts both the Integer from the setters and a Double left by create,
        // truncating it; for example, 12.5 becomes 12.
        return ((Number) this.getPropertyValue(PAPER_HEIGHT)).intValue();
    }

    @Override
    public int getPaperScrollLeft() {
        return ((Number) this.getPropertyValue(PAPER_SCROLL_LEFT)).intValue();
    }

    @Override
    public int getPaperScrollTop() {
        return ((Number) this.getPropertyValue(PAPER_SCROLL_TOP)).intValue();
    }

    @Override
    public int getPaperWidth() {
        return ((Number) this.getPropertyValue(PAPER_WIDTH)).intValue();
    }

    @Override
    public Object getPropertyValue(EditorProperty key) {
        return properties.get(key);
    }

    @Override
    public int getSnappingDistance() {
        return ((Number) this.getPropertyValue(SNAPPING_DISTANCE)).intValue();
    }

    @Override
    public String getTheme() {
        return (String) this.getPropertyValue(THEME);
    }

    @Override
    public boolean isMovingGuides() {
        // Unboxes the stored Boolean. Gson reads JSON booleans as Boolean, so loaded values cast
        // the same way as set ones.
        return (boolean) getPropertyValue(GUIDELINES_VISIBLE);
    }

    @Override
    public boolean isRulersVisible() {
        return (boolean) getPropertyValue(RULERS_VISIBLE);
    }

    @Override
    public boolean isSnapToGrid() {
        return (boolean) getPropertyValue(SNAP_TO_GRID);
    }

    @Override
    public boolean isSnapToObject() {
        return (boolean) getPropertyValue(SNAP_TO_OBJECTS);
    }

    @Override
    public void removeEditorPropertyListener(EditorPropertyListener listener) {
        // Removing a listener that was never added does nothing.
        editorPropertyListeners.remove(listener);
    }

    @Override
    public void setGrid(String gridType) {
        this.setProperty(GRID_TYPE, gridType);
    }

    @Override
    public void setJavaSourcesRoot(String root) {
        this.setProperty(EditorProperty.JAVA_SOURCES_ROOT, root);
    }

    @Override
    public void setMovingGuides(boolean movingGuides) {
        setProperty(GUIDELINES_VISIBLE, movingGuides);
    }

    @Override
    public void setPaperHeight(int paperHeight) {
        this.setProperty(PAPER_HEIGHT, paperHeight);
    }

    @Override
    public void setPaperScrollLeft(int scrollLeft) {
        this.setProperty(PAPER_SCROLL_LEFT, scrollLeft);
    }

    @Override
    public void setPaperScrollTop(int scrollTop) {
        this.setProperty(PAPER_SCROLL_TOP, scrollTop);
    }

    @Override
    public void setPaperWidth(int paperWidth) {
        this.setProperty(PAPER_WIDTH, paperWidth);
    }

    @Override
    public void setRulersVisible(boolean rulersVisible) {
        this.setProperty(RULERS_VISIBLE, rulersVisible);
    }

    @Override
    public void setSnappingDistance(int snappingDistance) {
        this.setProperty(SNAPPING_DISTANCE, snappingDistance);
    }

    @Override
    public void setSnapToGrid(boolean snapToGrid) {
        this.setProperty(SNAP_TO_GRID, snapToGrid);
    }

    @Override
    public void setSnapToObject(boolean snapToObject) {
        this.setProperty(SNAP_TO_OBJECTS, snapToObject);
    }

    @Override
    public void setTheme(String theme) {
        this.setProperty(THEME, theme);
    }

    @Override
    public VaadinVersion getVaadinVersion() {
        return vaadinVersion;
    }

    @Override
    public void setVaadinVersion(VaadinVersion version) {
        // Kept outside the property map, so changing it fires no EditorPropertyEvent and it is
        // never written to JSON.
        this.vaadinVersion = version;
    }

    @Override
    public void setGenerateGetters(boolean generateGetters) {
        this.setProperty(GENERATE_GETTERS, generateGetters);
    }

    @Override
    public boolean isGenerateGetters() {
        return (boolean) this.getPropertyValue(GENERATE_GETTERS);
    }

    @Override
    public String toString() {
        // Unlike toJsonString, this writes every key, including the paper size and scroll values.
        return GSON.toJson(properties);
    }

    @Override
    public String toJsonString() {
        // Copies only the entries whose property is persisted in HTML, in map order. PAPER_WIDTH,
        // PAPER_HEIGHT and both scroll offsets are left out.
        Map<EditorProperty, Object> storedToHtmlWithJson = new LinkedHashMap<>();
        for (Entry<EditorProperty, Object> entry : Collections
                .unmodifiableMap(properties).entrySet()) {
            EditorProperty property = entry.getKey();
            if (property.isPersistedInHtml()) {
                storedToHtmlWithJson.put(property, entry.getValue());
            }
        }
        return GSON.toJson(storedToHtmlWithJson);
    }

    @Override
    public void setProperty(EditorProperty property, Object value) {
        // The map is updated before any listener runs, so a listener that calls getPropertyValue
        // sees the new value. Values equal under Objects.equals store nothing and fire nothing.
        // Listeners run synchronously in registration order.
        Object oldValue = getPropertyValue(property);
        if (!Objects.equals(oldValue, value)) {
            properties.put(property, value);
            EditorPropertyEvent event = new EditorPropertyEvent(property,
                    oldValue, value);
            for (EditorPropertyListener l : editorPropertyListeners) {
                l.onEditorPropertyChange(event);
            }
        }
    }
}
