package com.vaadin.designer2.ui.info.properties;

/**
 * Property values parser.
 * <p>
 * It is used by {@link ParserFactory} to get appropriate parser implementation
 * depending on property type.
 * 
 * @param <T>
 *            type of value that can be parsed by the parser
 */
public interface PropertyValueParser<T> {

    /**
     * Checks whether the parser can parse string for the {@code type}.
     * 
     * @param type
     *            the type
     * @return <code>true</code> if type can be handled by the parser,
     *         <code>false</code> otherwise
     */
    boolean appliesTo(Class<?> type);

    /**
     * Checks whether the parser can parse string representing a value.
     * 
     * @param value
     *            a string value to parse
     * @return <code>true</code> if the value can be handled by the parser,
     *         <code>false</code> otherwise
     */
    boolean canParse(String value);

    /**
     * Parses the string for the value.
     * <p>
     * This method should be called only in case {@link #canParse(String)}
     * returns <code>true</code>.
     * 
     * @param value
     *            a string value to parse
     * @return a parsed value
     */
    T parse(String value);

}
