/*
 * Holds the themes a project can use: a fixed built-in list containing only "valo", a sorted set
 * of user themes and a preferred theme. addUserTheme keeps the two collections disjoint, and
 * getDefaultTheme picks the preferred theme first, then the first user theme, then "valo".
 */
package com.vaadin.designer2.services.theme;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

import org.apache.commons.collections4.IterableUtils;

public class ProjectThemes {
  private static final String DEFAULT_THEME = "valo";

  private final Collection<String> builtInThemes = Arrays.asList(DEFAULT_THEME);
  /**
   * A TreeSet keeps the names in natural string order, so index 0 in getDefaultTheme is the
   * alphabetically first name.
   */
  private final Collection<String> userThemes = new TreeSet<>();
  private String preferredTheme = DEFAULT_THEME;

  public ProjectThemes() {
    // do nothing
  }

  public Collection<String> getBuiltInThemes() {
    return builtInThemes;
  }

  public Collection<String> getUserThemes() {
    // A read-only view that reflects later additions.
    return Collections.unmodifiableCollection(userThemes);
  }

  public boolean addUserTheme(String themeName) {
    // Built-in names are rejected before the set is touched: "valo" gives false, while "mytheme"
    // gives true the first time and false when added again.
    return !builtInThemes.contains(themeName) && userThemes.add(themeName);
  }

  public void setPreferredTheme(String theme) {
    preferredTheme = theme;
  }

  public String getDefaultTheme() {
    // preferredTheme starts as "valo", so the later branches are reached only after
    // setPreferredTheme(null).
    if (preferredTheme != null) {
      return preferredTheme;
    } else if (!userThemes.isEmpty()) {
      // without a preferred theme, fall back to the first user theme in sorted order
      return IterableUtils.get(userThemes, 0);
    } else {
      return DEFAULT_THEME;
    }
  }

  public boolean contains(String theme) {
    return userThemes.contains(theme) || builtInThemes.contains(theme);
  }
}
