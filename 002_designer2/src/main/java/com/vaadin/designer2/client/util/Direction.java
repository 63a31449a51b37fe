package com.vaadin.designer2.client.util;

/**
 * An enumeration of the eight compass directions.
 *
 *
 */
public enum Direction {

    /**
     * The east/right direction.
     */
    EAST,

    /**
     * The north/up direction.
     */
    NORTH,
    /**
     * The northeast/upright direction.
     */
    NORTH_EAST,
    /**
     * The northwest/upleft direction.
     */
    NORTH_WEST,

    /**
     * The south/down direction.
     */
    SOUTH,
    /**
     * The southeast/downright direction.
     */
    SOUTH_EAST,
    /**
     * The southwest/downleft direction.
     */
    SOUTH_WEST,
    /**
     * The west/left direction.
     */
    WEST;

    /**
     * Returns true if this direction points east/right.
     *
     * @return true if this direction points east/right; false otherwise
     */
    public boolean isEast() {
        // The diagonal directions count for both of their axes. NORTH_EAST is east and also north.
        return this == EAST || this == NORTH_EAST || this == SOUTH_EAST;
    }

    /**
     * Returns true if this direction points east/right or west/left.
     *
     * @return true if this direction points east/right or west/left; false
     *         otherwise
     */
    public boolean isHorizontal() {
        // A diagonal is both horizontal and vertical. SOUTH_WEST returns true here and in
        // isVertical().
        return isWest() || isEast();
    }

    /**
     * Returns true if this direction points north/up.
     *
     * @return true if this direction points north/up; false otherwise
     */
    public boolean isNorth() {
        return this == NORTH || this == NORTH_WEST || this == NORTH_EAST;
    }

    /**
     * Returns true if this direction points south/down.
     *
     * @return true if this direction points south/down; false otherwise
     */
    public boolean isSouth() {
        return this == SOUTH || this == SOUTH_WEST || this == SOUTH_EAST;
    }

    /**
     * Returns true if this direction points north/up or south/down.
     *
     * @return true if this direction points north/up or south/down; false
     *         otherwise
     */
    public boolean isVertical() {
        // NORTH and SOUTH are vertical only. EAST and WEST return false here.
        return isNorth() || isSouth();
    }

    /**
     * Returns true if this direction points west/left.
     *
     * @return true if this direction points west/left; false otherwise
     */
    public boolean isWest() {
        return this == WEST || this == NORTH_WEST || this == SOUTH_WEST;
    }

}
