/*
 * Snaps pointer coordinates to a grid laid over the paper and to the edges of other components,
 * and draws guide lines at the snapped positions. Settings come in through the setters. refresh
 * must run before object snapping, because it fills the edge lists that the snap methods check
 * alongside the grid. Grid positions are computed relative to the paper and converted back, so
 * callers pass and receive client coordinates. Guides are created on first use, appended to the
 * viewport when shown and detached when hidden.
 */
package com.vaadin.designer2.client.ui;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.ApplicationConnection;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ConnectorMap;
import com.vaadin.designer2.client.ui.components.root.VPaper;

import java.util.ArrayList;
import java.util.List;

/**
 * Snaps mouse coordinates to the paper's grid and to the edges of the other
 * components, and draws the moving guide lines. One instance holds the
 * settings for the whole client.
 */
public class SnappingResolver {

    private static final String GUIDE_CLASSNAME = "v-snapping-guide";

    /**
     * Created eagerly; with the private constructor, get always returns this one instance.
     */
    private static final SnappingResolver INSTANCE = new SnappingResolver();

    public static SnappingResolver get() {
        return INSTANCE;
    }

    private SnappingGrid grid;
    private boolean movingGuides;
    /**
     * Largest distance in pixels at which a candidate still counts; at the default of 0 only exact
     * matches snap.
     */
    private int snappingDistance;
    private boolean snapToGrid;
    private boolean snapToObjects;
    private Element viewport;

    /**
     * Page x coordinates of the left and right edges of the components, as
     * collected by the last refresh.
     */
    private final List<Integer> objectXs = new ArrayList<>();
    /**
     * Client y coordinates of the top and bottom edges, filled in the same pass as objectXs.
     */
    private final List<Integer> objectYs = new ArrayList<>();

    private Element horizontalGuide;
    private Element verticalGuide;

    private SnappingResolver() {
    }

    public void setGrid(SnappingGrid grid) {
        this.grid = grid;
    }

    public void setMovingGuides(boolean movingGuides) {
        this.movingGuides = movingGuides;
    }

    public void setSnappingDistance(int snappingDistance) {
        this.snappingDistance = snappingDistance;
    }

    public void setSnapToGrid(boolean snapToGrid) {
        this.snapToGrid = snapToGrid;
    }

    public void setSnapToObjects(boolean snapToObjects) {
        this.snapToObjects = snapToObjects;
    }

    /**
     * The viewport element holds the guide lines.
     */
    public void setViewport(Element viewport) {
        this.viewport = viewport;
    }

    /**
     * Collects the edges of the components on the paper, except the selected
     * one, as targets for snapping to objects.
     */
    public void refresh(ApplicationConnection connection) {
        // The lists are cleared first, so without a paper both stay empty and only the grid can
        // snap.
        objectXs.clear();
        objectYs.clear();
        VPaper paper = VPaper.getInstance();
        if (paper == null) {
            return;
        }
        Object selected = paper.getSelectionModel().getSelectedObject();
        for (ComponentConnector connector : ConnectorMap.get(connection)
                .getComponentConnectors()) {
            Widget widget = connector.getWidget();
            // The selected component is skipped, which keeps its own edges out of the targets;
            // detached widgets and widgets outside the paper are skipped as well.
            if (connector == selected || widget == null
                    || !widget.isAttached()
                    || !paper.getElement().isOrHasChild(widget.getElement())) {
                continue;
            }
            // Subtracting the document scroll turns absolute coordinates into client coordinates,
            // the space the snap methods compare in. Each widget contributes two x values and two
            // y values.
            int left = widget.getAbsoluteLeft() - getScrollLeft();
            int top = widget.getAbsoluteTop() - getScrollTop();
            objectXs.add(left);
            objectXs.add(left + widget.getOffsetWidth());
            objectYs.add(top);
            objectYs.add(top + widget.getOffsetHeight());
        }
    }

    /**
     * @return the client x of the nearest grid line or component edge within
     *         the snapping distance, or -1 if there is none
     */
    public int getHorizontalSnap(int clientX) {
        VPaper paper = VPaper.getInstance();
        // The origin is the paper's left edge in client coordinates, or 0 when there is no paper.
        int origin = paper == null ? 0
                : paper.getElement().getAbsoluteLeft() - getScrollLeft();
        int best = -1;
        // The grid is checked before the objects, and closer replaces a candidate only if the new
        // one is strictly nearer, so a tie keeps the grid line. Example: with distance 5, a
        // RegularGrid of 10 and origin 100, clientX 137 gives snapX(37) = 40, which is 140 at
        // distance 3. An object edge at 136 then wins at distance 1.
        if (snapToGrid && grid != null) {
            int snapped = grid.snapX(clientX - origin);
            // Negative grid results are ignored, including the -1 of a grid that has no lines on
            // this axis.
            if (snapped >= 0) {
                best = closer(clientX, best, origin + snapped);
            }
        }
        if (snapToObjects) {
            for (int x : objectXs) {
                best = closer(clientX, best, x);
            }
        }
        return best;
    }

    /**
     * @return the client y of the nearest grid line or component edge within
     *         the snapping distance, or -1 if there is none
     */
    public int getVerticalSnap(int clientY) {
        VPaper paper = VPaper.getInstance();
        int origin = paper == null ? 0
                : paper.getElement().getAbsoluteTop() - getScrollTop();
        int best = -1;
        if (snapToGrid && grid != null) {
            int snapped = grid.snapY(clientY - origin);
            if (snapped >= 0) {
                best = closer(clientY, best, origin + snapped);
            }
        }
        // A ColumnGrid always returns -1 for y, so with that grid only object edges snap
        // vertically.
        if (snapToObjects) {
            for (int y : objectYs) {
                best = closer(clientY, best, y);
            }
        }
        return best;
    }

    /**
     * Shows the vertical guide line at the client x of a horizontal move.
     */
    public void showHoriz(int x) {
        if (movingGuides && viewport != null) {
            // A horizontal move shows a vertical line, hence the -vertical class on this guide.
            horizontalGuide = showGuide(horizontalGuide, "-vertical");
            // Adding the scroll turns the client x into a page x; subtracting the viewport's
            // absolute left makes it relative to the viewport.
            horizontalGuide.getStyle().setLeft(
                    x - viewport.getAbsoluteLeft() + getScrollLeft(),
                    Style.Unit.PX);
        }
    }

    /**
     * Shows the horizontal guide line at the client y of a vertical move.
     */
    public void showVert(int y) {
        if (movingGuides && viewport != null) {
            verticalGuide = showGuide(verticalGuide, "-horizontal");
            verticalGuide.getStyle().setTop(
                    y - viewport.getAbsoluteTop() + getScrollTop(),
                    Style.Unit.PX);
        }
    }

    public void hideHoriz() {
        // The element is detached but kept, and the next show appends the same element again.
        if (horizontalGuide != null) {
            horizontalGuide.removeFromParent();
        }
    }

    public void hideVert() {
        if (verticalGuide != null) {
            verticalGuide.removeFromParent();
        }
    }

    private Element showGuide(Element guide, String orientation) {
        if (guide == null) {
            guide = DOM.createDiv();
            guide.setClassName(GUIDE_CLASSNAME + " " + GUIDE_CLASSNAME
                    + orientation);
        }
        // The guide is appended only when it isn't already in the viewport, so repeated shows move
        // it instead of adding copies. Callers have already checked that viewport is set.
        if (guide.getParentElement() != viewport) {
            viewport.appendChild(guide);
        }
        return guide;
    }

    /**
     * Picks the candidate nearer to the position, counting only those within
     * the snapping distance.
     */
    private int closer(int position, int best, int candidate) {
        int distance = Math.abs(candidate - position);
        if (distance > snappingDistance) {
            return best;
        }
        // A best below 0 means nothing has been chosen yet, so the first candidate in range is
        // taken.
        if (best < 0 || distance < Math.abs(best - position)) {
            return candidate;
        }
        return best;
    }

    private static int getScrollLeft() {
        return Document.get().getScrollLeft();
    }

    private static int getScrollTop() {
        return Document.get().getScrollTop();
    }

    /**
     * A grid of lines on the paper, in pixels from its top left corner.
     */
    public abstract static class SnappingGrid {

        /**
         * @return the grid line nearest to x, or -1 if the grid has no lines
         *         across the x axis
         */
        abstract int snapX(int x);

        /**
         * @return the grid line nearest to y, or -1 if the grid has no lines
         *         across the y axis
         */
        abstract int snapY(int y);

        /**
         * Rounds to the nearest multiple of step, with halves rounding up. With step 10, 37 gives
         * 40, 35 gives 40 and -35 gives -30. A step of 0 or less means no lines.
         */
        static int nearest(int position, int step) {
            if (step <= 0) {
                return -1;
            }
            return Math.round((float) position / step) * step;
        }

        /**
         * Reads the integer at index with surrounding spaces trimmed. A missing part gives 0, and
         * a non-numeric part makes Integer.parseInt throw. Index 0 holds the grid name and is
         * never read.
         */
        static int parse(String[] parts, int index) {
            return parts.length > index ? Integer.parseInt(parts[index].trim())
                    : 0;
        }
    }

    /**
     * Square cells: code {@code RegularGrid,<size>}.
     */
    public static class RegularGrid extends SnappingGrid {

        private final int size;

        public RegularGrid(String code) {
            // A code without a size gives 0, which nearest reports as having no lines.
            size = parse(code.split(","), 1);
        }

        @Override
        int snapX(int x) {
            return nearest(x, size);
        }

        @Override
        int snapY(int y) {
            return nearest(y, size);
        }
    }

    /**
     * Columns of equal width separated by gutters, snapping on the column
     * edges only: code {@code ColumnGrid,<gutter>,<width>}.
     */
    public static class ColumnGrid extends SnappingGrid {

        private final int gutter;
        private final int width;

        public ColumnGrid(String code) {
            String[] parts = code.split(",");
            gutter = parse(parts, 1);
            width = parse(parts, 2);
        }

        @Override
        int snapX(int x) {
            // Example: gutter 20 and width 60 give a period of 80. For x 155, start is 80 and the
            // edges are 80, 140 and 160; 160 is nearest, at distance 5. A negative x or a period
            // of 0 gives -1.
            int period = gutter + width;
            if (period <= 0 || x < 0) {
                return -1;
            }
            // Each period is a column followed by its gutter: edges at the
            // column start and at the column end.
            int start = (x / period) * period;
            int[] edges = { start, start + width, start + period };
            // The strict comparison keeps the earlier edge on a tie, so x 150 gives 140 rather
            // than 160.
            int best = edges[0];
            for (int edge : edges) {
                if (Math.abs(edge - x) < Math.abs(best - x)) {
                    best = edge;
                }
            }
            return best;
        }

        @Override
        int snapY(int y) {
            // Columns have no horizontal lines, so this grid never snaps on the y axis.
            return -1;
        }
    }
}
