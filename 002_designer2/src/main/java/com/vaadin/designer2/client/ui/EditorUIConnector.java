/*
 * UI connector for the designer that swaps theme stylesheets without reloading the page. A change
 * of the "theme" state, or the server's refreshTheme RPC, calls setTheme, which appends a new
 * stylesheet link whose URL ends in a fresh "ts=" timestamp. Once that link loads, a deferred
 * command removes older links of the current and previous theme, clears the responsive connector
 * cache and activates the new theme. getActiveTheme reports the theme applied before, while
 * getCurrentTheme reads the state.
 */
package com.vaadin.designer2.client.ui;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.LinkElement;
import com.google.gwt.dom.client.NodeList;
import com.vaadin.client.ResourceLoader;
import com.vaadin.client.annotations.OnStateChange;
import com.vaadin.client.ui.ui.UIConnector;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.shared.Version;
import com.vaadin.shared.ui.Connect;

import java.util.Objects;
import java.util.logging.Logger;

@Connect(AbstractDesignerUI.class)
public class EditorUIConnector extends UIConnector {

    private static final Logger LOGGER = Logger.getLogger(EditorUIConnector.class.getName());

    /**
     * A URL that does not end in "ts=" plus digits, like the theme link of the bootstrap page,
     * gives -1, so it is never the one kept.
     */
    private static native String extractTimestamp(String url)
    /*-{
        var match = /ts=(\d+)$/.exec(url);
        return match ? match[1] : "-1";
    }-*/;

    /**
     * Makes two passes over the head's stylesheet links. The first finds the current theme's link
     * with the highest "ts" value; for example, links with ts=100 and ts=200 keep 200. The second
     * removes every other link of the current theme and, if the theme changed, every link of the
     * old one.
     */
    private void cleanOldLinks() {
        NodeList<Element> links = Document.get().getHead().getElementsByTagName("link");

        long latestTimestamp = -1;
        String hrefToKeep = null;

        // Runs before activateTheme, so the active theme is still the previous one and its links
        // can be found.
        String oldTheme = getActiveTheme();
        String theme = getCurrentTheme();

        // Null when the theme is unchanged, which skips the old-theme branch in the second pass.
        String oldThemeUrl = Objects.equals(oldTheme, theme) ? null : getThemeUrl(oldTheme);
        String themeUrl = getThemeUrl(theme);
        for (int i = 0; i < links.getLength(); i++) {
            LinkElement le = links.getItem(i).cast();
            if ("stylesheet".equals(le.getRel())) {
                String href = le.getHref();
                if (href != null) {
                    // getThemeUrl has no timestamp, so it is a prefix of every link setTheme
                    // creates for that theme.
                    if (href.startsWith(themeUrl)) {
                        String tsValue = extractTimestamp(href);
                        // extractTimestamp returns only digits or "-1", so parsing fails only if
                        // the digits overflow a long.
                        long timestamp = Long.parseLong(tsValue);
                        if (timestamp > latestTimestamp) {
                            latestTimestamp = timestamp;
                            hrefToKeep = href;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < links.getLength(); i++) {
            LinkElement le = links.getItem(i).cast();
            if ("stylesheet".equals(le.getRel())) {
                String href = le.getHref();
                if (href != null && !href.equals(hrefToKeep)) {
                    if (href.startsWith(themeUrl)) {
                        le.removeFromParent();
                    } else if (oldThemeUrl != null && href.startsWith(oldThemeUrl)) {
                        le.removeFromParent();
                    }
                }
            }
        }
    }

    @Override
    protected void init() {
        super.init();

        // Registered after super.init so the server can call refreshTheme on this connector.
        registerRpc(EditorUIRpc.class, new EditorUIRpc() {
            @Override
            public void refreshTheme() {
                EditorUIConnector.this.replaceTheme();
            }
        });
    }

    protected void replaceTheme(String oldTheme, String newTheme, String oldThemeUrl, String newThemeUrl) {
    }

    @OnStateChange("theme")
    void onThemeChange() {
        String oldTheme = getActiveTheme();
        String newTheme = getCurrentTheme();
        // Only a real change of theme triggers a reload.
        if (!Objects.equals(oldTheme, newTheme)) {
            LOGGER.info("Changing theme from " + oldTheme + " to " + newTheme);
            setTheme(newTheme);
        }
    }

    private void replaceTheme() {
        String currentTheme = getCurrentTheme();
        LOGGER.info("Update theme " + currentTheme);
        // Reloads the same theme under a new timestamp, so the browser fetches the stylesheet
        // again and cleanOldLinks drops the earlier copy.
        setTheme(currentTheme);
    }

    private void setTheme(String themeName) {
        // Gives, for example, ".../themes/name/styles.css?v=<version>&ts=<millis>"; the trailing
        // ts is what extractTimestamp reads.
        String themeUrl = getThemeUrl(themeName) + "&ts=" + System.currentTimeMillis();
        loadTheme(themeName, themeUrl);
    }

    private void loadTheme(final String newTheme, final String newThemeUrl) {
        final LinkElement newThemeLinkElement = Document.get().createLinkElement();
        newThemeLinkElement.setRel("stylesheet");
        newThemeLinkElement.setType("text/css");
        newThemeLinkElement.setHref(newThemeUrl);

        ResourceLoader.addOnloadHandler(newThemeLinkElement, new ResourceLoader.ResourceLoadListener() {
            @Override
            public void onLoad(ResourceLoader.ResourceLoadEvent event) {
                // Deferred so the cleanup and theme activation run after the current event loop
                // work finishes.
                Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                    @Override
                    public void execute() {
                        LOGGER.info("Loading of " + newTheme + " from " + newThemeUrl + " completed");
                        cleanOldLinks();
                        cleanResponsiveConnectorCache();
                        activateTheme(newTheme);
                    }
                });
            }

            @Override
            public void onError(ResourceLoader.ResourceLoadEvent event) {
                // On error the old links are left in place and the theme is not activated.
                LOGGER.warning("Could not load theme from " + newThemeUrl);
            }
        }, null);

        // Appended after the load listener is attached, so the load cannot complete before a
        // handler exists.
        Document.get().getHead().appendChild(newThemeLinkElement);
    }

    /**
     * Deletes every key of window.vaadin.responsiveConnectorCache when that object exists, and
     * does nothing otherwise.
     */
    private native void cleanResponsiveConnectorCache()
    /*-{
        var cache = $wnd.vaadin && $wnd.vaadin.responsiveConnectorCache;
        if (cache) {
            for (var key in cache) {
                delete cache[key];
            }
        }
    }-*/;

    private String getCurrentTheme() {
        return getState().theme;
    }

    private String getThemeUrl(String theme) {
        String themeUrl = getConnection().translateVaadinUri("vaadin://themes/" + theme + "/styles.css");
        // Append the Vaadin version to the theme URL
        themeUrl += "?v=" + Version.getFullVersion();
        return themeUrl;
    }

}
