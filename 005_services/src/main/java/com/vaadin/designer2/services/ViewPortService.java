/*
 * Declares the per-window viewport service. It exposes getters and setters for the design paper
 * size, the design and project names and an optional properties provider. It also adds and removes
 * listeners for viewport property changes, editor viewport events and editor activation, and
 * offers actions to center the paper, cancel the current drag and fire editor activation.
 */
package com.vaadin.designer2.services;

import com.vaadin.designer2.services.annotations.LocalService;
import com.vaadin.designer2.services.viewport.EditorActivatedListener;
import com.vaadin.designer2.services.viewport.EditorViewportListener;
import com.vaadin.designer2.services.viewport.PropertiesProvider;
import com.vaadin.designer2.services.viewport.ViewportPropertyChangeListener;

@LocalService
public interface ViewPortService extends Service {
    void addPropertyChangeListener(ViewportPropertyChangeListener listener);

    void removePropertyChangeListener(ViewportPropertyChangeListener listener);

    void addEditorViewportListener(EditorViewportListener listener);

    void centerPaper();

    void cancelCurrentDrag();

    void addEditorActivatedListener(EditorActivatedListener listener);

    void removeEditorActivatedListener(EditorActivatedListener listener);

    void removeEditorViewportListener(EditorViewportListener listener);

    void fireEditorActivated();

    void setProjectName(String projectName);

    String getDesignName();

    int getPaperHeight();

    int getPaperWidth();

    String getProjectName();

    /**
     * Width comes before height, in the same order as getPaperWidth and getPaperHeight.
     */
    void setPaperSize(int width, int height);

    void setDesignName(String designName);

    PropertiesProvider getProperties();

    void setProperties(PropertiesProvider properties);

    boolean hasProperties();
}
