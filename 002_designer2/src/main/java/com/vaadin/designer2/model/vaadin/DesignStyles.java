package com.vaadin.designer2.model.vaadin;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility to process the styles from the design.
 * <p>
 * Ensures that {@value DESIGNS_SCSS} is imported from {@value STYLES_SCSS},
 * and the design mixins are included inside the theme CSS class.
 */
public class DesignStyles {

    public static final String STYLES_SCSS = "styles.scss";
    public static final String DESIGNS_SCSS = "designs.scss";

    private static final String TEMPLATE_COMMENT = "// Styles imported from ";
    private static final String IMPORT_DESIGNS_SCSS = "@import \"" + DESIGNS_SCSS + "\";";
    private static final String LINE_BREAK = System.lineSeparator();

    private DesignStyles() {
    }

    /**
     * The fingerprint line marks the block so replaceTempateStyles can find it later. The styles
     * must contain a "{" after it, or a later replace throws.
     */
    public static String createTemplateStylesContent(String templateName, String styles) {
        return getTemplateFingerprint(templateName)
                + LINE_BREAK + styles + LINE_BREAK + LINE_BREAK;
    }

    private static String getTemplateFingerprint(String templateName) {
        return TEMPLATE_COMMENT + templateName;
    }

    /**
     * Adds new or replaces existing styles in the SCSS file.
     *
     * @param templateName  name of the template
     * @param styles        current contents of the {@link #DESIGNS_SCSS}
     * @param tempateStyles styles to be imported from given template
     *
     * @return new contents of the {@link #DESIGNS_SCSS}
     */
    public static String replaceTempateStyles(String templateName, String styles, String tempateStyles) {
        String fingerprint = getTemplateFingerprint(templateName);
        // Only the first block with this fingerprint is found and replaced.
        int start = styles.indexOf(fingerprint);
        if (start == -1) {
            // fingerprint not found, just append
            return styles + LINE_BREAK + tempateStyles;
        }

        // First "{" after fingerprint is the start of styles declaration
        int end = styles.indexOf('{', start);
        if (end == -1) {
            throwInvalidSassSyntax(DESIGNS_SCSS);
        }
        // Step past the opening brace so the count starts at one open block.
        end++;

        // fingerprint found, find the closing "}" matching the "{" that goes after fingerprint
        int counter = 1;
        // Braces are counted as raw characters, including any inside strings or comments.
        while (counter > 0 && end < styles.length()) {
            char ch = styles.charAt(end++);
            if (ch == '{') {
                counter++;
                continue;
            }
            if (ch == '}') {
                counter--;
                continue;
            }
        }
        if (counter > 0) {
            throwInvalidSassSyntax(DESIGNS_SCSS);
        }

        // Trailing spaces and all following line breaks are consumed. The new content brings its
        // own trailing blank line, so repeated replaces don't add blank lines.
        end = skipLineEnds(styles, skipWhitespaces(styles, end));

        return StringUtils.overlay(styles, tempateStyles, start, end);
    }

    public static String includeTemplateStyles(String contents, String themeName, String styles) {
        // The import is added first, so the mixin insertion position is computed on the updated
        // contents.
        contents = addImportDesignScss(contents);
        return includeMixinsFromStyles(contents, themeName, styles);
    }

    /**
     * Makes sure {@code contents} contain {@value IMPORT_DESIGNS_SCSS}.
     * <p>
     * If the file already imports some other SCSS files, the import statement is placed after the last of them,
     * otherwise at the beginning of the file.
     *
     * @param contents old content
     *
     * @return new content
     */
    static String addImportDesignScss(String contents) {
        int originalIndex = contents.indexOf(IMPORT_DESIGNS_SCSS);

        int insertionIndex = getDesignScssImportInsertionPosition(contents);

        // When the designs import is itself the last import, the target is just after it. Removing
        // and reinserting it then puts it back at the same place.
        if (insertionIndex == originalIndex) {
            return contents;
        }

        if (originalIndex != -1) {
            // Remove desired import statement from the original position
            int nextLine = skipLineEnd(contents, originalIndex + IMPORT_DESIGNS_SCSS.length());
            contents = deleteSubstring(contents, originalIndex, nextLine);
            // The removed range always lies before the target, because the target follows the last
            // import and this import is one of them. The target therefore shifts left by the cut
            // length.
            int cutLen = nextLine - originalIndex;
            insertionIndex -= cutLen;
        }

        // Insert import to the correct position
        return insert(contents, IMPORT_DESIGNS_SCSS + LINE_BREAK, insertionIndex);
    }

    private static int getDesignScssImportInsertionPosition(String contents) {
        String importKeyword = "@import";
        // If there is another import, make DESIGNS_SCSS import follow other imports
        int i = contents.lastIndexOf(importKeyword);
        // With no imports, the designs import goes at the very top of the file.
        if (i == -1) {
            return 0;
        }

        i = contents.indexOf(';', i + importKeyword.length());
        if (i == -1) {
            return throwInvalidSassSyntax(STYLES_SCSS);
        }
        // The position is just past the last import's ";", any spaces and one line break.
        return skipLineEnd(contents, skipWhitespaces(contents, i + 1));
    }

    /**
     * Declared to return int only so it can be used in a return statement; it always throws.
     */
    private static int throwInvalidSassSyntax(String fileName) {
        throw new IllegalStateException(fileName + " contents seems to be invalid");
    }

    static String includeMixinsFromStyles(String contents, String themeName, String styles) {
        return includeMixins(contents,
                themeName, getMixins(styles)
        );
    }

    private static Collection<String> getMixins(String styles) {
        ArrayList<String> mixins = new ArrayList<>();

        String mixinStatement = "@mixin";

        int i = 0;
        while (i < styles.length()) {
            i = styles.indexOf("@mixin", i);
            if (i == -1) {
                break;
            }

            i += mixinStatement.length();
            i = skipWhitespaces(styles, i);
            if (i == -1) {
                break;
            }

            int nameEnd = styles.indexOf('{', i);
            if (nameEnd == -1) {
                break;
            }

            String name = styles.substring(i, nameEnd).trim();

            // The next search starts at this header's brace, so the same header is not matched
            // again.
            i = nameEnd;

            mixins.add(name);
        }

        return mixins;
    }

    /**
     * Adds {@code @include mixinName} for each mixin from {@code mixins} to the theme CSS class.
     * <p>
     * Includes already present in {@code contents} are not added again.
     *
     * @param contents  original content
     * @param themeName theme name
     * @param mixins    names of the mixins to include
     *
     * @return new content
     */
    private static String includeMixins(String contents, String themeName, Collection<String> mixins) {
        if (mixins.isEmpty()) {
            return contents;
        }

        // The theme class must appear exactly as ".name {" with one space; any other spacing
        // leaves the contents unchanged.
        String myThemeClassStart = "." + themeName + " {";
        int i = contents.indexOf(myThemeClassStart);
        if (i == -1) {
            // The theme class is not found, leave the content unchanged
            return contents;
        }

        i = skipLineEnd(contents, i + myThemeClassStart.length());

        StringBuilder includes = new StringBuilder();

        for (String mixin : mixins) {
            String include = "@include " + mixin + ";";
            // Duplicates are checked against the whole file, not just the theme block.
            if (!contents.contains(include)) {
                // TODO Indentation size is hard-coded
                includes.append("  ").append(include).append(LINE_BREAK);
            }
        }

        return insert(contents, includes.toString(), i);
    }

    private static String deleteSubstring(String str, int i, int endExclusive) {
        return str.substring(0, i) + str.substring(endExclusive);
    }

    private static String insert(String str, String substr, int i) {
        if (substr.isEmpty()) {
            return str;
        }
        return str.substring(0, i) + substr + str.substring(i);
    }

    /**
     * Only spaces are skipped, not tabs.
     */
    private static int skipWhitespaces(String str, int i) {
        if (i == -1) {
            return -1;
        }

        int length = str.length();
        for (; i < length; ++i) {
            if (str.charAt(i) != ' ') {
                break;
            }
        }
        return i;
    }

    private static int skipLineEnds(String str, int i) {
        if (i == -1) {
            return -1;
        }

        int length = str.length();
        for (; i < length; ++i) {
            if (str.charAt(i) != '\r'
                    && str.charAt(i) != '\n') {
                break;
            }
        }
        return i;
    }

    /**
     * Skips at most one line break, with CRLF counted as one.
     */
    private static int skipLineEnd(String str, int i) {
        if (i == -1 || i == str.length()) {
            return i;
        }

        char ch = str.charAt(i);
        if (ch == '\r' || ch == '\n') {
            ++i;
        }
        if (ch == '\r' && i < str.length() && str.charAt(i) == '\n') {
            // Windows, CRLF
            ++i;
        }

        return i;
    }
}
