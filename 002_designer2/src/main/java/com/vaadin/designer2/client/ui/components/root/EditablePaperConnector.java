/*
 * Client connector of the editable paper that copies its shared state into the single
 * SnappingResolver and styles the paper background. Each handler runs when its named state
 * property changes. Grid class, moving guides, snapping distance and the two snapping switches go
 * to the resolver, and a change of resources sets or clears the background image from the grid
 * resource.
 */
package com.vaadin.designer2.client.ui.components.root;

import com.vaadin.client.annotations.OnStateChange;
import com.vaadin.designer2.client.ui.SnappingResolver;
import com.vaadin.designer2.server.EditablePaper;
import com.vaadin.shared.ui.Connect;

import java.util.logging.Logger;

@Connect(value = EditablePaper.class)
public class EditablePaperConnector extends PaperConnector {

    public static final String GRID_RESOURCE_KEY = "grid-resource";
    private static final Logger LOGGER = Logger.getLogger(EditablePaperConnector.class.getName());

    @OnStateChange("gridClass")
    private void onGridClassChange() {
        // The grid code is a comma-separated string whose first part names the grid class; the
        // whole string, first part included, is handed to the grid constructor, so a code
        // beginning with RegularGrid builds a RegularGrid.
        String code = getState().gridClass;
        // A null code removes the grid from the resolver entirely.
        if (code == null) {
            SnappingResolver.get().setGrid(null);
            return;
        }
        String simpleName = code.split(",")[0];
        SnappingResolver snapping = SnappingResolver.get();
        if (SnappingResolver.RegularGrid.class.getSimpleName().equals(simpleName)) {
            SnappingResolver.SnappingGrid grid = new SnappingResolver.RegularGrid(code);
            snapping.setGrid(grid);
        } else if (SnappingResolver.ColumnGrid.class.getSimpleName().equals(simpleName)) {
            SnappingResolver.SnappingGrid grid = new SnappingResolver.ColumnGrid(code);
            snapping.setGrid(grid);
        } else {
            // An unrecognised name only logs a warning and leaves any previously set grid in
            // place.
            LOGGER.warning("Unknown snapping grid: " + code);
        }
    }

    @OnStateChange("movingGuides")
    private void onMovingGuidesChange() {
        SnappingResolver.get().setMovingGuides(getState().movingGuides);
    }

    @OnStateChange("resources")
    private void onResourcesChange() {
        // Without a grid resource the background is set to none, removing any image left by an
        // earlier resource.
        String gridResourceUri = getResourceUrl(GRID_RESOURCE_KEY);
        if (gridResourceUri != null) {
            getWidget().getElement().getStyle()
                    .setBackgroundImage("url(\"" + gridResourceUri + "\")");
        } else {
            getWidget().getElement().getStyle().setBackgroundImage("none");
        }
    }

    @OnStateChange("snappingDistance")
    private void onSnappingDistanceChange() {
        SnappingResolver.get().setSnappingDistance(getState().snappingDistance);
    }

    @OnStateChange("snapToGrid")
    private void onSnapToGridChange() {
        SnappingResolver.get().setSnapToGrid(getState().snapToGrid);
    }

    @OnStateChange("snapToObject")
    private void onSnapToObjectChange() {
        SnappingResolver.get().setSnapToObjects(getState().snapToObject);
    }

}
