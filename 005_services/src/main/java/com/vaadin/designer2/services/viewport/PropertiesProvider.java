/*
 * Combines all the viewport setting interfaces with a generic key-value store, change listeners
 * and JSON export; EditorProperties routes its typed accessors through setProperty.
 */
package com.vaadin.designer2.services.viewport;

public interface PropertiesProvider extends CompanionFileProperties,
        GridProperties, PaperProperties, SnappingProperties, RulerProperties,
        NamespaceProperties, ThemeProperties, GuideProperties,
        FrameworkProperties {

    public void addEditorPropertyListener(EditorPropertyListener listener);

    /**
     * Removes the given listener.
     *
     * @param listener
     *            the listener to remove
     */
    public void removeEditorPropertyListener(EditorPropertyListener listener);

    public Object getPropertyValue(EditorProperty key);

    public void setProperty(EditorProperty key, Object value);

    /**
     * Returns JSON holding only the properties persisted in HTML.
     */
    String toJsonString();

}
