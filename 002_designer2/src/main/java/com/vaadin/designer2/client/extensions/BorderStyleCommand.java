/*
 * Maps each compass direction to a lambda that places one edge or corner handle of a selection
 * border. Each lambda takes the component's top, left, width and height in pixels and the handle's
 * Style. Edge handles are offset by the border thickness and corner handles by one pixel more.
 * Callers look up a runner with forDirection and apply it to a component's box.
 */
package com.vaadin.designer2.client.extensions;

import static com.google.gwt.dom.client.Style.Unit.PX;

import com.google.gwt.dom.client.Style;
import com.vaadin.designer2.client.util.Direction;

import java.util.EnumMap;
import java.util.Map;

/**
 * Supports doing command pattern style lambdas on border styles directly on the
 * correct styles for the direction of borders specified.
 *
 */
public final class BorderStyleCommand {

    /**
     * Thickness in pixels of an edge handle.
     */
    private static final int BORDER_SIZE = 2;

    /**
     * Outer and corner offsets reach one pixel beyond the border thickness, which gives 3 pixels.
     */
    private static final int BORDER_TARGET_SIZE = BORDER_SIZE + 1;

    private static final Map<Direction, BorderStyleCommandRunner> borderStyleCommands = createBorderStyleCommandMap();

    public static BorderStyleCommandRunner forDirection(Direction direction) {
        // Returns null for any Direction value that was not put into the map below.
        return borderStyleCommands.get(direction);
    }

    private static Map<Direction, BorderStyleCommandRunner> createBorderStyleCommandMap() {
        EnumMap<Direction, BorderStyleCommandRunner> enumMap = new EnumMap<>(
                Direction.class);
        // East edge example: a box at top 10, left 20, width 100 and height 50 gets top 12, left
        // 118 and height 46, so the handle stays inside both the top and bottom edges.
        enumMap.put(Direction.EAST, (top, left, width, height, style) -> {
            style.setTop(top + BORDER_SIZE, PX);
            style.setLeft(left + width - BORDER_SIZE, PX);
            style.setHeight(borderHeight(height), PX);
        });
        enumMap.put(Direction.NORTH, (top, left, width, height, style) -> {
            style.setTop(top - BORDER_TARGET_SIZE, PX);
            style.setLeft(left, PX);
            style.setWidth(width, PX);
        });
        enumMap.put(Direction.NORTH_EAST,
                (top, left, width, height, style) -> {
                    style.setTop(top - BORDER_TARGET_SIZE, PX);
                    style.setLeft(left + width - BORDER_TARGET_SIZE, PX);
                });
        enumMap.put(Direction.NORTH_WEST,
                (top, left, width, height, style) -> {
                    style.setTop(top - BORDER_TARGET_SIZE, PX);
                    style.setLeft(left - BORDER_TARGET_SIZE, PX);
                });
        // The south edge sits inside the bottom of the box: with top 10 and height 50 its top is
        // 58, while the north edge sits outside the box at 7.
        enumMap.put(Direction.SOUTH, (top, left, width, height, style) -> {
            style.setTop(top + height - BORDER_SIZE, PX);
            style.setLeft(left, PX);
            style.setWidth(width, PX);
        });
        enumMap.put(Direction.SOUTH_EAST,
                (top, left, width, height, style) -> {
                    style.setTop(top + height - BORDER_TARGET_SIZE, PX);
                    style.setLeft(left + width - BORDER_TARGET_SIZE, PX);
                });
        enumMap.put(Direction.SOUTH_WEST,
                (top, left, width, height, style) -> {
                    style.setTop(top + height - BORDER_TARGET_SIZE, PX);
                    style.setLeft(left - BORDER_TARGET_SIZE, PX);
                });
        enumMap.put(Direction.WEST, (top, left, width, height, style) -> {
            style.setTop(top + BORDER_SIZE, PX);
            style.setLeft(left - BORDER_TARGET_SIZE, PX);
            style.setHeight(borderHeight(height), PX);
        });
        return enumMap;
    }

    /**
     * Removes the border thickness at both ends, so a 50-pixel component gets a 46-pixel side
     * handle.
     */
    private static double borderHeight(double componentHeight) {
        return componentHeight - (2 * BORDER_SIZE);
    }

    @FunctionalInterface
    interface BorderStyleCommandRunner {
        void apply(double top, double left, double width, double height,
                Style style);
    }
}
