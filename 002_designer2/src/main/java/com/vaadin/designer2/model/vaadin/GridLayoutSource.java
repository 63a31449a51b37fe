/*
 * Keeps a GridLayout in step with its design source while filling each empty cell with a
 * LayoutPlaceHolder, so the grid shows its whole row and column shape. Placeholders are inserted
 * at construction, after a child is added or removed, after a row or column count change, and
 * whenever a real child is detached. They are cleared first before structural changes so they
 * don't hold cells. Size changes only restyle them. The inner expand strategy turns expand and
 * unexpand requests into width or height property operations, and adds a column or row expand
 * ratio only when no other real child there has a defined size.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignExpandStrategy;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.DesignModelOperation;
import com.vaadin.designer2.model.extension.CompositeOperation;
import com.vaadin.designer2.model.impl.DefaultDesignComponentSource;
import com.vaadin.designer2.server.components.LayoutPlaceHolder;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HasComponents;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of a <code>GridLayout</code> component source.
 *
 */
@SourceClass(GridLayout.class)
public class GridLayoutSource extends ComponentContainerSource
        implements PlaceholderContainer {
    /**
     * Also used by the inner expand strategy to log failed composite operations.
     */
    public static final Logger LOGGER = Logger
            .getLogger(GridLayoutSource.class.getName());

    public GridLayoutSource(VaadinDesignComponentSourceFactory factory,
            final GridLayout gridLayout) {
        super(factory, gridLayout);
        // Fills the free cells as soon as the base constructor has wrapped the layout, so a
        // freshly loaded grid already shows placeholders.
        insertPlaceholders();

        // A real child leaving the layout frees its cells, so they are refilled at once, whatever
        // removed it. Placeholder detaches are skipped because removePlaceholders detaches them
        // one by one and would otherwise have them re-added during its own scan.
        gridLayout.addComponentDetachListener(
                new HasComponents.ComponentDetachListener() {
                    @Override
                    public void componentDetachedFromContainer(
                            HasComponents.ComponentDetachEvent event) {
                        if (!(event.getDetachedComponent() instanceof LayoutPlaceHolder)) {
                            insertPlaceholders();
                        }
                    }
                });
    }

    @Override
    protected GridLayout getVaadinComponent() {
        return (GridLayout) super.getVaadinComponent();
    }

    @Override
    public void setPropertyValue(final String propertyName,
            final Serializable propertyValue) {
        // A GridLayout will not shrink its rows or columns past occupied cells, and placeholders
        // occupy every free cell. So they are cleared before the new count is applied and rebuilt
        // afterwards for the new shape.
        if (propertyName.equals(Properties.GRIDLAYOUT_ROWS.getName())
                || propertyName
                        .equals(Properties.GRIDLAYOUT_COLUMNS.getName())) {
            access(new Runnable() {
                @Override
                public void run() {
                    // must remove place holders before resetting columns/rows
                    removePlaceholders();
                    GridLayoutSource.super.setPropertyValue(propertyName,
                            propertyValue);
                    // placeholders are inserted back after resize
                    insertPlaceholders();
                }
            });
        } else if (propertyName.equals(Properties.WIDTH.getName())
                || propertyName.equals(Properties.HEIGHT.getName())) {
            access(new Runnable() {
                @Override
                public void run() {
                    GridLayoutSource.super.setPropertyValue(propertyName,
                            propertyValue);
                    updateAllLayoutPlaceHolders();
                }
            });
        } else {
            super.setPropertyValue(propertyName, propertyValue);
        }
    }

    /**
     * Placeholder removal, cursor reset, the add and placeholder refill run as one accessed block;
     * the child is then attached to the source tree outside that block.
     */
    @Override
    public void addChild(final DefaultDesignComponentSource child) {
        // Only Vaadin-backed sources carry a component that the grid can hold.
        if (!(child instanceof VaadinComponentSource)) {
            throw new IllegalArgumentException(
                    "Child must be a ComponentSource");
        }

        final VaadinComponentSource childSource = (VaadinComponentSource) child;

        access(new Runnable() {
            @Override
            public void run() {
                // When possible remove extra placeholders, to have more space
                // for real child widgets to fill in more space
                removePlaceholders();

                // Without removing placeholders and resetting the cursor, every cell would be
                // taken and the add would extend the grid. Example: in a 2x2 grid with a real
                // child at (0,0), placeholders are removed, the cursor goes to (0,0), the new
                // child skips the occupied cell and lands at (1,0), and placeholders then fill
                // (0,1) and (1,1).
                resetCursor();

                // GridLayout will place new child to free place after cursor
                getVaadinComponent().addComponent(
                        childSource.getVaadinComponent());

                // Insert placeholders again when component added
                insertPlaceholders();
            }
        });
        attachChild(child);
    }

    /**
     * The index is ignored, so the child always lands in the first free cell counted from the
     * top-left, whatever index the caller computed.
     */
    @Override
    public void addChild(DefaultDesignComponentSource child, int index) {
        // GridLayout always adds new child after cursor, no index support.
        addChild(child);
    }

    @Override
    public boolean removeChild(final DefaultDesignComponentSource child) {
        if (!(child instanceof VaadinComponentSource)) {
            throw new IllegalArgumentException(
                    "Child must be a ComponentSource");
        }

        final VaadinComponentSource childSource = (VaadinComponentSource) child;

        access(new Runnable() {
            @Override
            public void run() {
                // When possible remove extra placeholders, to have more space
                // for real child widgets to fill in more space
                removePlaceholders();

                resetCursor();

                // This removal fires the detach listener, which refills every free cell. The
                // explicit insertPlaceholders below then finds the grid full and adds nothing.
                getVaadinComponent()
                        .removeComponent(childSource.getVaadinComponent());

                // Insert placeholders again when component removed
                insertPlaceholders();
            }
        });
        return detachChild(child);
    }

    private void resetCursor() {
        // Reset cursor to (0,0) to make sure each new layout place holders
        // added from its top-left corner
        getVaadinComponent().setCursorX(0);
        getVaadinComponent().setCursorY(0);
    }

    /**
     * Scans row by row. Each empty cell gets a newly sized placeholder placed at that exact cell,
     * so the cursor is not used. Cells covered by a spanned component report that component and
     * stay unfilled.
     */
    @Override
    public void insertPlaceholders() {
        for (int row = 0; row < getVaadinComponent().getRows(); row++) {
            for (int column = 0; column < getVaadinComponent()
                    .getColumns(); column++) {
                if (getVaadinComponent().getComponent(column, row) == null) {
                    LayoutPlaceHolder ph = new LayoutPlaceHolder();
                    updateLayoutPlaceHolder(ph);
                    getVaadinComponent().addComponent(ph, column, row);
                }
            }
        }
    }

    @Override
    public void removePlaceholders() {
        // Checks each cell separately, so a removal does not disturb the scan. The detach events
        // these removals fire are ignored by the constructor's listener.
        for (int row = 0; row < getVaadinComponent().getRows(); row++) {
            for (int column = 0; column < getVaadinComponent()
                    .getColumns(); column++) {
                if (getVaadinComponent()
                        .getComponent(column, row) instanceof LayoutPlaceHolder) {
                    getVaadinComponent().removeComponent(
                            getVaadinComponent().getComponent(column, row));
                }
            }
        }
    }

    /**
     * Restyles the existing placeholders in place instead of recreating them; this is called after
     * the grid's width or height changes.
     */
    private void updateAllLayoutPlaceHolders() {
        for (int row = 0; row < getVaadinComponent().getRows(); row++) {
            for (int column = 0; column < getVaadinComponent()
                    .getColumns(); column++) {
                if (getVaadinComponent()
                        .getComponent(column, row) instanceof LayoutPlaceHolder) {
                    updateLayoutPlaceHolder((LayoutPlaceHolder) getVaadinComponent()
                            .getComponent(column, row));
                }
            }
        }
    }

    /**
     * A negative size means that dimension of the grid is undefined. On an undefined axis the
     * placeholder keeps its default size, and on a defined axis it fills 100%. Example: with
     * undefined width and a height of 300px, the placeholder gets height 100% and the default
     * width.
     */
    private void updateLayoutPlaceHolder(LayoutPlaceHolder placeHolder) {
        if (getVaadinComponent().getWidth() < 0
                && getVaadinComponent().getHeight() < 0) {
            placeHolder.setDefaultWidth();
            placeHolder.setDefaultHeight();
        } else if (getVaadinComponent().getWidth() < 0) {
            placeHolder.setHeight("100%");
            placeHolder.setDefaultWidth();
        } else if (getVaadinComponent().getHeight() < 0) {
            placeHolder.setWidth("100%");
            placeHolder.setDefaultHeight();
        } else {
            placeHolder.setHeight("100%");
            placeHolder.setWidth("100%");
        }
    }

    @Override
    public DesignExpandStrategy getDesignExpandStrategy() {
        return new GridLayoutExpandStrategy();
    }

    /**
     * Only the first column or row of the child's area, column1 or row1, is checked. For a child
     * spanning several columns or rows, the others are ignored.
     */
    private class GridLayoutExpandStrategy extends DefaultDesignExpandStrategy {
        /**
         * Example: column 0 holds child A with undefined width and child B at 150px. Expanding A
         * sets only A's width to 100.0%. If B were undefined too, A would get 100.0% plus a column
         * expand ratio of 1.
         */
        @Override
        public void expandHorizontally(DesignComponentId componentId) {
            // Getting childComponent and its area
            Component childComponent = GridLayoutSource.this
                    .getComponent(componentId);
            GridLayout.Area area = GridLayoutSource.this.getVaadinComponent()
                    .getComponentArea(childComponent);

            // Check if column has at least one other child with defined or
            // full width
            if (columnHasChildWithDefinedOrFullWidth(childComponent,
                    area.getColumn1())) {
                // child is spanned in some column and has some other children
                // in that column that are full-width
                setWidth("100.0%", componentId);
            } else {
                // child is spanned in some column and has not children with
                // full-width in that column
                setWidthAndColumnExpandRatio("100.0%", 1f, componentId);
            }
        }

        /**
         * Empty cells, the child itself and placeholders are skipped. Because 100% is never -1px,
         * the test comes down to any width other than undefined -1px. So both 100% and 200px
         * return true.
         */
        private boolean columnHasChildWithDefinedOrFullWidth(
                Component childComponent, int column) {
            for (int row = 0,
                    rows = GridLayoutSource.this.getVaadinComponent()
                            .getRows(); row < rows; row++) {
                Component component = GridLayoutSource.this
                        .getVaadinComponent().getComponent(column, row);

                if (component != null && component != childComponent) {
                    if (!(component instanceof LayoutPlaceHolder)) {
                        if (isFullWidth(component)
                                || !isUndefinedWidth(component)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        private boolean isFullWidth(Component component) {
            return isFull(component.getWidth(), component.getWidthUnits());
        }

        private boolean isUndefinedWidth(Component component) {
            return isUndefined(component.getWidth(), component.getWidthUnits());
        }

        /**
         * Full means exactly 100 in percentage units. A width of 100px does not count as full.
         */
        private boolean isFull(float dimensionSize, Sizeable.Unit unit) {
            return unit == Sizeable.Unit.PERCENTAGE && dimensionSize == 100;
        }

        /**
         * Undefined is recognised only as -1 in pixel units. This is the value the unexpand
         * methods write back as "-1px".
         */
        private boolean isUndefined(float dimensionSize, Sizeable.Unit unit) {
            return unit == Sizeable.Unit.PIXELS && dimensionSize == -1;
        }

        /**
         * Sets the width back to undefined -1px. The column ratio is reset to 0 only when no other
         * real child in the column has a defined width; otherwise the ratio is left as it is.
         */
        @Override
        public void unexpandHorizontally(DesignComponentId componentId) {
            // Getting childComponent and its area
            Component childComponent = GridLayoutSource.this
                    .getComponent(componentId);
            GridLayout.Area area = GridLayoutSource.this.getVaadinComponent()
                    .getComponentArea(childComponent);

            // Check if column has at least one other child with defined or
            // full width
            if (columnHasChildWithDefinedOrFullWidth(childComponent,
                    area.getColumn1())) {
                // child is spanned in some column and has some other children
                // in that column that are full-width
                setWidth("-1px", componentId);
            } else {
                // child is spanned in some column and has not children with
                // full-width in that column
                setWidthAndColumnExpandRatio("-1px", 0, componentId);
            }
        }

        /**
         * Same rule as expandHorizontally, applied to height and to the row expand ratio of the
         * child's first row.
         */
        @Override
        public void expandVertically(DesignComponentId componentId) {
            // Getting childComponent and its area
            Component childComponent = GridLayoutSource.this
                    .getComponent(componentId);
            GridLayout.Area area = GridLayoutSource.this.getVaadinComponent()
                    .getComponentArea(childComponent);

            // Check if row has at least one other child with defined or full
            // height
            if (rowHasChildWithDefinedOrFullHeight(childComponent,
                    area.getRow1())) {
                // child is spanned in some row and has some other children in
                // that row that are full-height
                setHeight("100.0%", componentId);
            } else {
                // child is spanned in some row and has not children with
                // full-height in that row
                setHeightAndRowExpandRatio("100.0%", 1f, componentId);
            }
        }

        /**
         * Mirrors unexpandHorizontally for height, checking the row of row1.
         */
        @Override
        public void unexpandVertically(DesignComponentId componentId) {
            // Getting childComponent and its area
            Component childComponent = GridLayoutSource.this
                    .getComponent(componentId);
            GridLayout.Area area = GridLayoutSource.this.getVaadinComponent()
                    .getComponentArea(childComponent);

            // Check if row has at least one other child with defined or full
            // height
            if (rowHasChildWithDefinedOrFullHeight(childComponent,
                    area.getRow1())) {
                // Other children in the row have defined or full height - only
                // reset height
                setHeight("-1px", componentId);
            } else {
                // Reset height and row expand ratio to 0
                setHeightAndRowExpandRatio("-1px", 0, componentId);
            }
        }

        /**
         * Scans every column of the given row, with the same skips and the same rule as the column
         * check.
         */
        private boolean rowHasChildWithDefinedOrFullHeight(
                Component childComponent, int row) {
            for (int column = 0,
                    columns = GridLayoutSource.this.getVaadinComponent()
                            .getColumns(); column < columns; column++) {
                Component component = GridLayoutSource.this
                        .getVaadinComponent().getComponent(column, row);
                if (component != null && component != childComponent) {
                    if (!(component instanceof LayoutPlaceHolder)) {
                        if (isFullHeight(component)
                                || !isUndefinedHeight(component)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        private boolean isFullHeight(Component component) {
            return isFull(component.getHeight(), component.getHeightUnits());
        }

        private boolean isUndefinedHeight(Component component) {
            return isUndefined(component.getHeight(),
                    component.getHeightUnits());
        }

        /**
         * Both property changes are bundled into one CompositeOperation and invoked on the child's
         * own model. A DesignInvalidChangeException is logged and not rethrown, so the caller sees
         * no failure.
         */
        private void setWidthAndColumnExpandRatio(String width,
                float expandRatio, DesignComponentId componentId) {
            try {
                CompositeOperation compositeOperation = new CompositeOperation(
                        new DesignModelOperation[] {
                                new com.vaadin.designer2.model.extension.Property(
                                        componentId,
                                        Properties.WIDTH.getName(), width),
                                new com.vaadin.designer2.model.extension.Property(
                                        componentId,
                                        Properties.GRIDLAYOUT_COLUMN_EXPAND_RATIO
                                                .getName(),
                                        expandRatio) });
                componentId.getModel().invoke(compositeOperation);
            } catch (DesignInvalidChangeException e) {
                GridLayoutSource.LOGGER.log(Level.SEVERE,
                        "Failed to set width and column expand ratio", e);
            }
        }

        /**
         * Height counterpart of setWidthAndColumnExpandRatio, setting the row expand ratio
         * property on the child.
         */
        private void setHeightAndRowExpandRatio(String height,
                float expandRatio, DesignComponentId componentId) {
            try {
                CompositeOperation compositeOperation = new CompositeOperation(
                        new DesignModelOperation[] {
                                new com.vaadin.designer2.model.extension.Property(
                                        componentId,
                                        Properties.HEIGHT.getName(), height),
                                new com.vaadin.designer2.model.extension.Property(
                                        componentId,
                                        Properties.GRIDLAYOUT_ROW_EXPAND_RATIO
                                                .getName(),
                                        expandRatio) });
                componentId.getModel().invoke(compositeOperation);
            } catch (DesignInvalidChangeException e) {
                GridLayoutSource.LOGGER.log(Level.SEVERE,
                        "Failed to set width and column expand ratio", e);
            }
        }
    }
}
