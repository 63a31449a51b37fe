/*
 * Supplies the Eclipse-specific pieces that the base license validation service asks for: a
 * background thread for asynchronous work, the plugin version, proxy lookup for outgoing
 * connections, and error reporting through the plugin utility.
 */
package com.vaadin.designer2.eclipse.licensing;

import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.services.license.AbstractLicenseValidationService;
import com.vaadin.designer2.services.license.ProxyProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EclipseLicenseValidationService extends AbstractLicenseValidationService {

    /**
     * A pool of one worker thread, so submitted actions run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService threadPool = Executors.newFixedThreadPool(1);
    private final ProxyProvider proxyProvider = new EclipseProxyProvider();

    protected void runAsync(Runnable action) {
        // Returns at once without waiting for the action to finish.
        threadPool.submit(action);
    }

    @Override
    protected String getPluginVersion() {
        return VisualDesignerPluginUtil.getPluginVersion();
    }

    @Override
    protected ProxyProvider getProxyProvider() {
        return proxyProvider;
    }

    @Override
    protected void reportError(String message, Throwable t) {
        VisualDesignerPluginUtil.handleBackgroundException(null,
                2, message, t);
    }
}
