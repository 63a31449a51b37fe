/*
 * Declares an analytics service shared by all windows: callers report IDE, Vaadin and browser
 * details, read them back as one payload string, and bracket each design load with started and
 * finished calls keyed by path.
 */
package com.vaadin.designer2.services.analytics;

import com.vaadin.designer2.services.Service;
import com.vaadin.designer2.services.annotations.SharedService;

@SharedService
public interface AnalyticsService extends Service {
    void sendPluginInfo(String ideName, String ideVersion, String pluginVersion);

    void sendVaadinVersion(String version);

    void sendBrowserUserAgent(String userAgent);

    void sendBrowserLoadError(String errorMessage);

    String getPayload();

    void designLoadStarted(String path);

    void designLoadFinished(String path);
}
