package com.vaadin.designer2.services.license;

import java.net.URI;

/**
 * Tells which proxy to use to reach an address.
 */
@FunctionalInterface
public interface ProxyProvider {

    /**
     * Gets the proxy for an address.
     *
     * @param uri
     *            the address
     * @return the proxy, or <code>null</code> to connect directly
     */
    ProxyInfo getProxyInfoFor(URI uri);
}
