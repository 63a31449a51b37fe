/*
 * A float with a CSS unit string, passed as state or RPC data, where a null unit marks the value
 * as undefined.
 */
package com.vaadin.designer2.client.util;

import java.io.Serializable;

/**
 * A size or offset with its CSS unit, shared by the server and the client (state fields and RPC
 * parameters). The unit is the CSS type, e.g. "px" or "%". A value without a unit is undefined.
 */
public class UnitValue implements Serializable {

    /**
     * Meaningful only while unit is set; an undefined value keeps whatever number it held.
     */
    private float value;
    private String unit;

    /**
     * Creates an undefined value.
     */
    public UnitValue() {
    }

    /**
     * Passing a null unit here also gives an undefined value.
     */
    public UnitValue(float value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * An undefined value has no unit; an undefined offset is left as it is.
     */
    public boolean isUndefined() {
        return unit == null;
    }

    /**
     * The CSS length, e.g. "120.0px" or "37.5%".
     */
    @Override
    public String toString() {
        return value + unit;
    }
}
