/*
 * Builds and checks component names that are unique within a design tree and usable as Java
 * identifiers. generateUniqueValue picks a source string: the given input, else the caption, else
 * the DOM id, else the component's simple name. It turns that string into a camel-case identifier
 * through getCamelCaseJavaIdentifier and then toValidJavaIdentifier. It then gathers every
 * non-blank name in the tree from the root and appends the smallest numeric suffix that avoids a
 * clash. modelValidate separately rejects a non-empty value that any component in the tree already
 * holds.
 */
package com.vaadin.designer2.ui.info.properties;

import com.vaadin.designer2.model.DesignComponent;
import com.vaadin.designer2.model.vaadin.ModelMessages;
import com.vaadin.designer2.services.info.PropertyValidationResult;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;

import javax.lang.model.SourceVersion;

import org.apache.commons.lang3.StringUtils;

public class NameProperty extends ModelOnlyProperty<Component, String> {

    public NameProperty() {
        super("name", String.class);
    }

    public NameProperty(double weight) {
        super("name", String.class, weight);
    }

    public static String generateUniqueValue(DesignComponent component) {
        return generateUniqueValue(component, null);
    }

    public static String generateUniqueValue(DesignComponent component,
            String input) {
        // Empty means null or "", so a whitespace-only input such as "  " is kept; the tokenizer
        // then finds no tokens and toValidJavaIdentifier throws IllegalArgumentException for the
        // blank result.
        String name = input;
        if (StringUtils.isEmpty(name)) {
            name = (String) component.getPropertyValue(Properties.CAPTION.getName());
        }
        if (StringUtils.isEmpty(name)) {
            name = (String) component.getPropertyValue(Properties.DOM_ID.getName());
        }
        if (StringUtils.isEmpty(name)) {
            name = component.getSimpleName();
        }
        // For example, a caption "Click me" becomes "clickMe" before the uniqueness check.
        name = getCamelCaseJavaIdentifier(name);
        Set<String> names = getNames(component.getRoot());
        // The set includes this component's own current name, so a component already named
        // "button" that asks for "button" gets "button1".
        return !names.contains(name) ? name : generateNextValue(name, names);
    }

    public static Set<String> getNames(DesignComponent root) {
        // A HashSet collapses duplicate names, so each name counts once however many components
        // share it.
        return collectNames(root, new HashSet<>());
    }

    /**
     * Converts the input string to camel case java identifier.
     * 
     * <p>
     * Some examples:
     * <ul>
     * <li><code>null</code> -> <code>null</code></li>
     * <li><code>Click me</code> -> <code>clickMe</code>
     * </ul>
     * 
     * @param input
     *            the input value
     * @return the converted value or <code>null</code> if <code>null</code> is
     *         input
     */
    public static String getCamelCaseJavaIdentifier(String input) {
        if (input == null) {
            return null;
        }
        // The default delimiters are whitespace characters, so punctuation stays inside tokens and
        // is replaced later by toValidJavaIdentifier.
        StringTokenizer tokenizer = new StringTokenizer(input);
        StringBuilder builder = new StringBuilder();
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (!token.trim().isEmpty()) {
                // The first token is kept as is; toValidJavaIdentifier lowercases its first letter
                // afterwards.
                if (builder.length() == 0) {
                    builder.append(token);
                } else {
                    char first = token.charAt(0);
                    // Only a lowercase first letter is raised; digits and capitals pass unchanged,
                    // e.g. "my 2nd item" gives "my2ndItem".
                    if (Character.isLowerCase(first)) {
                        first = Character.toUpperCase(first);
                        builder.append(first).append(token.substring(1));
                    } else {
                        builder.append(token);
                    }
                }
            }
        }
        return toValidJavaIdentifier(builder.toString());
    }

    /**
     * Tests if the given String can be used as a name. A null or empty String
     * will always pass.
     * 
     * @param name
     *            (trimmed) string
     * @return <code>true</code> if valid
     */
    public static boolean isValidName(String name) {
        // Null and "" count as valid, meaning "no name".
        if (StringUtils.isEmpty(name)) {
            return true;
        }
        // Only characters are checked, so a keyword such as "class" passes here.
        if (!Character.isJavaIdentifierStart(name.charAt(0))) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            if (!Character.isJavaIdentifierPart(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String generateNextValue(String value,
            Set<String> currentValues) {
        if (value == null) {
            throw new IllegalArgumentException(
                    "Cannot generate a next value for null");
        }
        // The suffix starts at 1 and rises to the first free value; with {"button", "button1"}
        // taken, "button" yields "button2".
        int suffix = 1;
        while (currentValues.contains(value + suffix)) {
            suffix++;
        }
        return value + suffix;
    }

    @Override
    public boolean isValid(Component instance) {
        // True only for a non-null component that has a parent, so a root component fails.
        return instance != null && instance.getParent() != null;
    }

    @Override
    public PropertyValidationResult modelValidate(DesignComponent component, Serializable value) {
        // Uniqueness is checked over the whole tree from the root, and the component's own stored
        // value counts too.
        if (StringUtils.isEmpty((String) value)
                || isPropertyValueUnique(component.getRoot(), getName(), (String) value)) {
            return PropertyValidationResult.SUCCESS;
        } else {
            return new PropertyValidationResult(false, ModelMessages.Name_not_unique);
        }
    }

    /**
     * Takes a String and converts it to a valid java field name.
     *
     * @param name
     *            The start string.
     * @return A <code>String</code> suitable to be used as a field or variable
     *         name.
     */
    private static String toValidJavaIdentifier(String name) {
        // Blank input is rejected before the first character is read, so the charAt-style access
        // below never sees an empty array.
        if (StringUtils.isBlank(name)) {
            throw new IllegalArgumentException(
                    "Empty string cannot be converted into a fieldname");
        }
        // Replace every character that is not a Java identifier part with '_'
        StringBuilder builder = new StringBuilder();
        char[] nameInChars = name.toCharArray();
        char firstChar = nameInChars[0];
        if (Character.isJavaIdentifierStart(firstChar)) {
            if (Character.isUpperCase(firstChar)) {
                firstChar = Character.toLowerCase(firstChar);
            }
            builder.append(firstChar);
            if (name.length() > 1) {
                builder.append(name.substring(1));
            }
            name = builder.toString();
            // isName also accepts dotted qualified names such as "a.b", so the dot test sends
            // those to the character-replacement path; keywords fail isName.
            if (SourceVersion.isName(name) && !name.contains(".")) {
                return name;
            }
            // A keyword passes isIdentifier, so "class" returns "class_".
            if (SourceVersion.isIdentifier(name)) {
                return name + "_";
            }
            // Otherwise the lowercased first character is kept and each later non-identifier
            // character becomes '_', e.g. "a-b" gives "a_b".
            builder = new StringBuilder();
            builder.append(firstChar);
        } else if (Character.isJavaIdentifierPart(firstChar)) {
            builder.append('_');
            builder.append(firstChar);
        } else {
            // Any other first character is replaced, e.g. "#id" gives "_id".
            builder.append('_');
        }
        for (int i = 1; i < nameInChars.length; i++) {
            char currentChar = nameInChars[i];
            if (Character.isJavaIdentifierPart(currentChar)) {
                builder.append(currentChar);
            } else {
                builder.append('_');
            }
        }
        return builder.toString();
    }

    private static boolean isPropertyValueUnique(DesignComponent design, String propertyName,
            String value) {
        // The walk is depth-first and stops at the first component whose value equals the given
        // one.
        if (Objects.equals(value, design.getPropertyValue(propertyName))) {
            return false;
        }
        for (DesignComponent child : design.getChildren()) {
            boolean isUnique = isPropertyValueUnique(child, propertyName, value);
            if (!isUnique) {
                return false;
            }
        }
        return true;
    }

    private static <T extends Collection<String>> T collectNames(
            DesignComponent component, T names) {
        String value = (String) component.getPropertyValue(Properties.NAME.getName());
        // Blank names are skipped, so unnamed components never block a candidate.
        if (!StringUtils.isBlank(value)) {
            names.add(value);
        }
        for (DesignComponent child : component.getChildren()) {
            collectNames(child, names);
        }
        return names;
    }
}
