/*
 * A raw DataProvider that never holds items: it reports itself in-memory with size zero, fetch
 * returns an empty stream, and refresh calls and listener registration do nothing.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.data.provider.DataProvider;
import com.vaadin.data.provider.DataProviderListener;
import com.vaadin.data.provider.Query;
import com.vaadin.shared.Registration;

import java.io.Serializable;
import java.util.stream.Stream;

/**
 * A simple empty data provider.
 *
 */
public class EmptyDataProvider implements DataProvider {

    @Override
    public boolean isInMemory() {
        return true;
    }

    @Override
    public int size(Query query) {
        return 0;
    }

    @Override
    public Stream fetch(Query query) {
        return Stream.empty();
    }

    @Override
    public void refreshItem(Object item) {
    }

    @Override
    public void refreshAll() {
    }

    @Override
    public Registration addDataProviderListener(DataProviderListener listener) {
        // The intersection cast makes the lambda Serializable, so the handle can be kept with
        // serializable state; calling remove on it does nothing because no listener is stored.
        return (Registration & Serializable) () -> {
        };
    }
}
