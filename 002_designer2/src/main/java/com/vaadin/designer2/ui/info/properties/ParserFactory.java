/*
 * Shares one instance that holds a fixed, ordered list of three parsers for float, double and int
 * values, filled by the instance initializer. getParser returns the first parser whose appliesTo
 * accepts the type.
 */
package com.vaadin.designer2.ui.info.properties;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory class returning appropriate {@link PropertyValueParser parsers} for
 * specified type.
 * 
 */
public class ParserFactory {

    private static final ParserFactory INSTANCE = new ParserFactory();

    private final List<PropertyValueParser<?>> parsers = new ArrayList<>();
    {
        // Registration order decides which parser wins when more than one applies.
        addParser(new FloatParser());
        addParser(new DoubleParser());
        addParser(new IntParser());
    }

    private void addParser(PropertyValueParser<?> parser) {
        parsers.add(parser);
    }

    private ParserFactory() {
    }

    public static ParserFactory getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <V> PropertyValueParser<V> getParser(Class<V> type) {

        for (PropertyValueParser<?> parser : parsers) {
            if (parser.appliesTo(type)) {
                // 'appliesTo' has already checked the type
                return (PropertyValueParser<V>) parser;
            }
        }

        // Null means no parser handles the type, and callers must handle that.
        return null;
    }
}
