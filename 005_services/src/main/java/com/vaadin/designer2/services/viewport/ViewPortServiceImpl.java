/*
 * Tracks the current design name, project name and active PropertiesProvider, and passes editor
 * viewport events on to registered listeners. setProperties swaps the provider and notifies
 * property-change listeners. centerPaper, cancelCurrentDrag and fireEditorActivated each call
 * every listener in their own list. Paper size reads and writes go through to the provider; while
 * no provider is set, reads return zero and writes are dropped.
 */
package com.vaadin.designer2.services.viewport;

import com.vaadin.designer2.services.AbstractService;
import com.vaadin.designer2.services.ViewPortService;

import java.util.ArrayList;
import java.util.List;

public class ViewPortServiceImpl extends AbstractService implements
        ViewPortService {

    private final List<ViewportPropertyChangeListener> propertyChangeListeners = new ArrayList<>();
    private final List<EditorViewportListener> editorViewportListeners = new ArrayList<>();
    private final List<EditorActivatedListener> activatedListeners = new ArrayList<>();
    private String designName;
    private String projectName;
    /**
     * volatile, so a provider set on one thread is seen by reads on another. The field starts as
     * null until setProperties is called.
     */
    private volatile PropertiesProvider properties;

    @Override
    public void addPropertyChangeListener(ViewportPropertyChangeListener l) {
        // Adding a listener already in the list throws. The viewport and activation lists follow
        // the same rule.
        if (propertyChangeListeners.contains(l)) {
            throw new IllegalArgumentException(
                    "Listener has already been added.");
        }
        propertyChangeListeners.add(l);
    }

    @Override
    public void removePropertyChangeListener(ViewportPropertyChangeListener l) {
        propertyChangeListeners.remove(l);
    }

    @Override
    public void addEditorViewportListener(EditorViewportListener l) {
        if (editorViewportListeners.contains(l)) {
            throw new IllegalArgumentException(
                    "Listener has already been added.");
        }
        editorViewportListeners.add(l);
    }

    @Override
    public void centerPaper() {
        // Listeners run in registration order on the caller's thread; with none registered the
        // call does nothing.
        for (EditorViewportListener l : editorViewportListeners) {
            l.centerPaper();
        }
    }

    @Override
    public void cancelCurrentDrag() {
        for (EditorViewportListener l : editorViewportListeners) {
            l.cancelCurrentDrag();
        }
    }

    @Override
    public void addEditorActivatedListener(EditorActivatedListener l) {
        if (activatedListeners.contains(l)) {
            throw new IllegalArgumentException(
                    "Listener has already been added");
        }
        activatedListeners.add(l);
    }

    @Override
    public void removeEditorActivatedListener(EditorActivatedListener l) {
        activatedListeners.remove(l);
    }

    @Override
    public void removeEditorViewportListener(EditorViewportListener l) {
        editorViewportListeners.remove(l);
    }

    @Override
    public void fireEditorActivated() {
        for (EditorActivatedListener l : activatedListeners) {
            l.onActivated();
        }
    }

    @Override
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    @Override
    public String getDesignName() {
        return designName;
    }

    @Override
    public int getPaperHeight() {
        // Returns 0 before any provider is set, so callers can ask for the size without a null
        // check.
        if (properties != null) {
            return properties.getPaperHeight();
        } else {
            return 0;
        }
    }

    @Override
    public int getPaperWidth() {
        if (properties != null) {
            return properties.getPaperWidth();
        } else {
            return 0;
        }
    }

    @Override
    public String getProjectName() {
        return projectName;
    }

    @Override
    public void setPaperSize(int width, int height) {
        // Without a provider both values are dropped. Width is set before height, so provider
        // listeners see two events, the first with the new width and the old height.
        if (properties != null) {
            properties.setPaperWidth(width);
            properties.setPaperHeight(height);
        }
    }

    @Override
    public void setDesignName(String designName) {
        this.designName = designName;
    }

    @Override
    public PropertiesProvider getProperties() {
        return properties;
    }

    @Override
    public void setProperties(PropertiesProvider properties) {
        // The field is assigned before notifying, so listeners and getProperties agree. Listeners
        // fire even for null or for the same provider passed again.
        this.properties = properties;
        this.firePropertiesChangedEvent();
    }

    @Override
    public boolean hasProperties() {
        return properties != null;
    }

    private void firePropertiesChangedEvent() {
        for (ViewportPropertyChangeListener l : propertyChangeListeners) {
            // Passes the current field value, which is the provider just set.
            l.propertiesChanged(properties);
        }
    }
}
