package com.vaadin.designer2.services.viewport;

import java.util.Map;

/**
 * EditorProperties lowercases prefixes. It rejects blank prefixes, blank URIs and the
 * com.vaadin.ui namespace with IllegalArgumentException.
 */
public interface NamespaceProperties {

    /**
     * Adds a mapping between an XML namespace prefix and namespace URI
     *
     * @param prefix
     *            prefix to use
     * @param namespace
     *            namespace URI to use
     */
    void addNamespace(String prefix, String namespace);

    /**
     * Returns all namespaces for this design. The returned map cannot be
     * modified.
     *
     * @return an un-modifiable map of namespaces, prefix &rarr; URI
     *
     * @see #addNamespace(String, String)
     */
    Map<String, String> getNamespaces();
}
