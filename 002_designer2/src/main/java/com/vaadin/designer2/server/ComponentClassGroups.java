/*
 * Named groups of component class names for the editor, built from a ready map, from a JSON string
 * through Gson, or by sorting a full class list into five fixed groups. init loads each name with
 * Class.forName to decide whether it is a layout and whether it is in the Vaadin 7 compatibility
 * package, puts project add-on names in their own group, sorts every group and stores an
 * unmodifiable map. Equality, hash code and the JSON output all depend only on that map.
 */
package com.vaadin.designer2.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vaadin.ui.HasComponents;
import com.vaadin.v7.ui.Grid;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TreeTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bean wrapper class for the group of groups to display in the editor.
 *
 */
public class ComponentClassGroups {

    /**
     * Built from empty lists, so it holds the five named groups, each with no classes, and isEmpty
     * returns true for it.
     */
    public static final ComponentClassGroups EMPTY_GROUPS = new ComponentClassGroups(
            Collections.emptyList());

    private static final Logger LOGGER = Logger.getLogger(ComponentClassGroups.class.getCanonicalName());

    // Serialized by gson
    private Map<String, ComponentClassGroup> groups;

    /**
     * Creates the groups from the given map.
     *
     * @param groups
     *            the map of groups
     */
    public ComponentClassGroups(Map<String, ComponentClassGroup> groups) {
        // Unmodifiable view only: changes the caller makes to its map still show through, but this
        // class cannot change it.
        this.groups = Collections.unmodifiableMap(groups);
    }

    private ComponentClassGroups(List<String> fullList) {
        init(fullList, Collections.emptyList());
    }

    /**
     * Construct a new collection of component class groups from a list of all
     * available component class names and only project specific class names.
     *
     * @param fullList
     *            the list of all known old and new classes in the editor
     * @param addons
     *            the list of project specific classes
     */
    public ComponentClassGroups(List<String> fullList, List<String> addons) {
        init(fullList, addons);
    }

    public static ComponentClassGroups create(String json) {

        // Null, empty or whitespace-only input gives null instead of an object.
        if (json == null || json.trim().length() == 0) {
            return null;
        }

        ComponentClassGroups groupsObject = null;
        try {

            Gson gson = new Gson();
            groupsObject = gson.fromJson(json, ComponentClassGroups.class);
            // JSON without a groups field leaves the map null; init then fills it with the five
            // empty groups so later calls such as getGroups do not fail.
            if (groupsObject.groups == null) {
                groupsObject.init(Collections.emptyList(), Collections.emptyList());
            }
        } catch (Exception e) {
            // Any failure, malformed JSON included, is logged and null is returned.
            LOGGER.log(Level.WARNING, "Couldn't read group from json.", e);
        }

        return groupsObject;
    }

    @Deprecated
    private static boolean isLayout(String className)
            throws ClassNotFoundException {
        // Class.forName loads and initializes the class and throws ClassNotFoundException when it
        // cannot be found; the four table and grid classes count as components even though they
        // hold components.
        return HasComponents.class.isAssignableFrom(Class.forName(className))
                && !hasComponentButNotLayout(className);
    }

    private static boolean isVaadin7Layout(String className)
            throws ClassNotFoundException {
        return isLayout(className) && isVaadin7Component(className);
    }

    private static boolean hasComponentButNotLayout(String className) {
        return Table.class.getName().equals(className)
                || TreeTable.class.getName().equals(className)
                || Grid.class.getName().equals(className)
                || com.vaadin.ui.Grid.class.getName().equals(className);
    }

    // Vaadin 7 compatibility components are in this package
    private static boolean isVaadin7Component(String className) {
        // Example: "com.vaadin.v7.ui.Table" matches the prefix, "com.vaadin.ui.Button" does not.
        return className.startsWith("com.vaadin.v7.ui");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ComponentClassGroups) {
            ComponentClassGroups componentClassGroups = (ComponentClassGroups) obj;
            // Two objects are equal when their maps hold equal groups under equal names, and group
            // equality compares the class lists in order.
            return groups.equals(componentClassGroups.groups);
        }
        return false;
    }

    /**
     * Fetches the class names for all classes available in the editor for a
     * named group
     *
     * @param groupName
     *            the name of the group to fetch
     *
     * @return the class names of the group
     */
    public List<String> getClasses(String groupName) {
        // An unknown group name makes groups.get return null, which leads to a
        // NullPointerException.
        return groups.get(groupName).getClasses();
    }

    public Collection<ComponentClassGroup> getGroups() {
        return groups.values();
    }

    @Override
    public int hashCode() {
        return groups.hashCode();
    }

    public boolean isEmpty() {
        // True when no group holds any class, and also when there are no groups at all.
        Collection<ComponentClassGroup> groupValues = getGroups();
        for (ComponentClassGroup group : groupValues) {
            if (!group.getClasses().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public String toJson() {
        Gson gson = new GsonBuilder().create();
        // Gson skips static fields, so only the groups map is written, as an object keyed by group
        // name whose values each hold a classes array.
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    private void init(List<String> fullList, List<String> addons) {
        Objects.requireNonNull(fullList, "fullList cannot be null");
        Objects.requireNonNull(addons, "addons cannot be null");

        List<String> layoutClasses = new ArrayList<>();
        List<String> componentClasses = new ArrayList<>();
        List<String> vaadin7ComponentClasses = new ArrayList<>();
        List<String> vaadin7LayoutClasses = new ArrayList<>();
        // Add-on names are copied as given, without loading or classification, and duplicates are
        // kept.
        List<String> addonClasses = new ArrayList<>(addons);
        for (String className : fullList) {
            try {
                // The checks run in this order, so each name lands in one group only. Example:
                // com.vaadin.v7.ui.Table is kept out of the layouts by hasComponentButNotLayout,
                // then matches the Vaadin 7 prefix and goes to Vaadin 7 Components, while a
                // HasComponents class outside that package goes to Layouts.
                if (isVaadin7Layout(className)) {
                    vaadin7LayoutClasses.add(className);
                } else if (isLayout(className)) {
                    layoutClasses.add(className);
                } else if (isVaadin7Component(className)) {
                    vaadin7ComponentClasses.add(className);
                } else {
                    componentClasses.add(className);
                }
            } catch (ClassNotFoundException e) {
                // A name that cannot be loaded is logged and left out of every group, so the
                // groups can hold fewer names than fullList did.
                LOGGER.log(Level.WARNING, "Could not load class " + className
                        + " in editor bundle", e);
            }
        }
        // sort each class group
        Collections.sort(layoutClasses);
        Collections.sort(componentClasses);
        Collections.sort(vaadin7ComponentClasses);
        Collections.sort(vaadin7LayoutClasses);
        Collections.sort(addonClasses);
        // The keys are the fixed group names that getClasses expects.
        Map<String, ComponentClassGroup> map = new HashMap<>();
        map.put("Layouts", new ComponentClassGroup(layoutClasses));
        map.put("Components", new ComponentClassGroup(componentClasses));
        map.put("Vaadin 7 Layouts", new ComponentClassGroup(vaadin7LayoutClasses));
        map.put("Vaadin 7 Components", new ComponentClassGroup(vaadin7ComponentClasses));
        map.put("Project components", new ComponentClassGroup(addonClasses));
        groups = Collections.unmodifiableMap(map);
    }

}
