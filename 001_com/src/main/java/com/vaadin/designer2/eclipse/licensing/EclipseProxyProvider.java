/*
 * Converts Eclipse's proxy settings for a URI into a ProxyInfo: the first proxy entry Eclipse
 * returns supplies the host and port, and credentials are copied only when that entry requires
 * authentication.
 */
package com.vaadin.designer2.eclipse.licensing;

import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.services.license.ProxyInfo;
import com.vaadin.designer2.services.license.ProxyProvider;

import java.net.URI;

import org.eclipse.core.net.proxy.IProxyData;

public class EclipseProxyProvider implements ProxyProvider {
    @Override
    public ProxyInfo getProxyInfoFor(final URI uri) {
        final IProxyData[] proxyDatas = VisualDesignerPluginUtil
                .getProxyData(uri);
        // When no proxy is configured for this URI, the method returns null rather than an empty
        // ProxyInfo.
        if (proxyDatas.length == 0) {
            return null;
        }

        final ProxyInfo proxyInfo = new ProxyInfo();

        // Any entries after the first are ignored.
        final IProxyData data = proxyDatas[0];
        proxyInfo.setHost(data.getHost());
        proxyInfo.setPort(data.getPort());
        if (data.isRequiresAuthentication()) {
            proxyInfo.setRequiresAuthentication(true);
            proxyInfo.setUserId(data.getUserId());
            proxyInfo.setPassword(data.getPassword());
        }
        return proxyInfo;
    }
}
