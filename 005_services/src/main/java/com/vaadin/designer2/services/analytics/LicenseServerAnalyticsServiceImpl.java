/*
 * Builds a space-separated analytics payload from JVM and OS system properties, a stored
 * first-launch preference, and IDE, Vaadin-version, browser-error and user-agent values. The send
 * methods only store those values in volatile fields or a synchronized set, and getPayload reads
 * them later, possibly on another thread. Load timing pairs designLoadStarted with
 * designLoadFinished by identifier and only logs the results, never adding them to the payload.
 */
package com.vaadin.designer2.services.analytics;

import com.vaadin.designer2.services.AbstractService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.apache.commons.collections4.map.LRUMap;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * Implementation of {@link com.vaadin.designer2.services.analytics.AnalyticsService} that collects usage data
 * into a payload string for analytic purposes.
 * <p>
 * The following information is collected:
 * <ul>
 * <li>Java vendor, version</li>
 * <li>OS name, version, architecture</li>
 * <li>first launch time</li>
 * <li>IDE name, version</li>
 * <li>Vaadin versions</li>
 * <li>browser load error, browser user agent</li>
 * </ul>
 * <p>
 * Design load times are only logged.
 */
public class LicenseServerAnalyticsServiceImpl extends AbstractService implements AnalyticsService {

    private static final Logger LOGGER = Logger.getLogger(LicenseServerAnalyticsServiceImpl.class.getName());

    private volatile String ideName;
    private volatile String ideVersion;
    private volatile String userAgent;
    private volatile String browserLoadError;
    private final Set<String> vaadinVersions = Collections.synchronizedSet(new HashSet<>());
    /**
     * Start times of loads still in progress, at most five; a sixth start evicts the least
     * recently used entry, whose finish is then reported as unknown. The map is not thread-safe
     * itself, so every access locks on it.
     */
    private final LRUMap<String, Long> currentLoadTimeMap = new LRUMap(5);
    /**
     * Every measured load time, kept to log a running average; guarded by its own lock.
     */
    private final List<Long> loadtimeHistory = new LinkedList<>();

    /**
     * Makes one payload field fit the space-joined format: null or empty becomes "-", and spaces
     * and line breaks become underscores, e.g. "Mac OS X" becomes "Mac_OS_X".
     */
    private static String escape(String value) {
        if (StringUtils.isEmpty(value)) {
            return "-";
        }
        return value.replaceAll(" ", "_").replaceAll("\r\n", "_").replaceAll("\r", "_").replaceAll("\n", "_");
    }

    private static String getFirstLaunch() {
        // Returns the stored first-launch value from the user preferences tree, or an empty string
        // when none is stored, which escape then turns into "-".
        return Preferences.userRoot().node("com/google/gwt/dev/shell").get("firstLaunch", "");
    }

    @Override
    public void sendPluginInfo(String ideName, String ideVersion, String pluginVersion) {
        this.ideName = ideName;
        this.ideVersion = ideVersion;
    }

    @Override
    public void sendVaadinVersion(String version) {
        vaadinVersions.add(version);
    }

    @Override
    public void sendBrowserUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public void sendBrowserLoadError(String errorMessage) {
        this.browserLoadError = errorMessage;
    }

    @Override
    public String getPayload() {
        List<String> fields = new ArrayList<>();
        fields.add(getFirstLaunch());
        fields.add(SystemUtils.JAVA_VENDOR);
        fields.add(SystemUtils.JAVA_VERSION);
        fields.add(SystemUtils.OS_NAME);
        fields.add(SystemUtils.OS_VERSION);
        fields.add(SystemUtils.OS_ARCH);
        // The combined IDE, Vaadin and browser field is appended as a seventh field only when it
        // is non-empty.
        String additionalInfo = getAdditionalInfo();
        if (!StringUtils.isEmpty(additionalInfo)) {
            fields.add(additionalInfo);
        }

        // Escaping every field keeps the single-space separator unambiguous, since afterwards no
        // field contains a space.
        for (int i = 0; i < fields.size(); i++) {
            fields.set(i, escape(fields.get(i)));
        }

        return StringUtils.join(fields, ' ');
    }

    @Override
    public void designLoadStarted(String identifier) {
        long startTime = System.currentTimeMillis();
        synchronized (currentLoadTimeMap) {
            currentLoadTimeMap.put(identifier, startTime);
        }
    }

    @Override
    public void designLoadFinished(String identifier) {
        long endTime = System.currentTimeMillis();
        final Optional<Long> loadTimeOptional = getLoadTime(identifier, endTime);

        if (loadTimeOptional.isPresent()) {
            synchronized (loadtimeHistory) {
                final long loadTime = loadTimeOptional.get();
                LOGGER.info(() -> String.format("Load time for design %s was %dms", identifier, loadTime));
                loadtimeHistory.add(loadTime);
                // The average is integer division of the total by the count, e.g. loads of 100 ms
                // and 251 ms give 351 / 2 = 175 ms.
                final Optional<Long> average = loadtimeHistory.stream().reduce((left, right) -> left + right)
                        .map(sum -> sum / loadtimeHistory.size());
                average.ifPresent(aLong -> LOGGER.info(() -> String.format("Load time average for the last %d designs was %dms",
                        loadtimeHistory.size(), aLong)));
            }
        }
    }

    /**
     * Removing the entry matches each start with at most one finish; a second finish for the same
     * identifier is logged as unknown and yields empty.
     */
    private Optional<Long> getLoadTime(String identifier, long endTime) {
        synchronized (currentLoadTimeMap) {
            if (!currentLoadTimeMap.containsKey(identifier)) {
                LOGGER.log(Level.WARNING, () -> String.format("Loading finished for unknown design %s", identifier));
                return Optional.empty();
            }
            final long startTime = currentLoadTimeMap.get(identifier);
            currentLoadTimeMap.remove(identifier);

            return Optional.of(endTime - startTime);
        }
    }

    /**
     * Joins IDE name and version with '-', then appends the Vaadin versions, load error and user
     * agent, each after a comma, e.g. name "MyIde", version "2.0" and one Vaadin version "8.1"
     * give "MyIde-2.0,8.1"; the order of several Vaadin versions follows the set and is not
     * defined.
     */
    private String getAdditionalInfo() {
        StringBuilder additionalInfo = new StringBuilder();
        if (!StringUtils.isEmpty(ideName)) {
            additionalInfo.append(ideName).append('-');
        }
        additionalInfo.append(ideVersion);
        if (!vaadinVersions.isEmpty()) {
            additionalInfo.append(',').append(StringUtils.join(vaadinVersions, ','));
        }
        if (!StringUtils.isEmpty(browserLoadError)) {
            additionalInfo.append(',').append(browserLoadError);
        }
        if (!StringUtils.isEmpty(userAgent)) {
            additionalInfo.append(',').append(userAgent);
        }
        return additionalInfo.toString();
    }
}
