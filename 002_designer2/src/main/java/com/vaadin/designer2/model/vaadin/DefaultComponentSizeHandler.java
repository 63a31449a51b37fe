package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Component;

import java.io.Serializable;

/**
 * Replaces undefined component sizes with visible default sizes while
 * designing, and restores them when the design is written.
 */
public class DefaultComponentSizeHandler implements Serializable {

    /**
     * These are display-only sizes for a component whose size is undefined, so it stays visible on
     * the design surface.
     */
    private static final String DEFAULT_UNDEFINED_HEIGHT = "30px";
    private static final String DEFAULT_UNDEFINED_WIDTH = "100px";
    private static final String SIZE_UNDEFINED_PIXELS = "-1px";

    /**
     * These flags record which dimension currently shows a default in place of an undefined size.
     * They decide what beforeWrite clears, what afterWrite restores and when "-1px" is reported.
     */
    private boolean isDefaultEmptyWidth;
    private boolean isDefaultEmptyHeight;

    private final VaadinComponentSource source;

    /**
     * Create instance of {@link DefaultComponentSizeHandler}
     * 
     * @param source
     *            the source implementation
     */
    public DefaultComponentSizeHandler(VaadinComponentSource source) {
        this.source = source;

        // While the source has children, every method here does nothing. Defaults apply only to
        // components without children.
        if (sourceHasChildren()) {
            return;
        }

        Component component = source.getVaadinComponent();

        // Only accept default empty sizes
        if (component.getWidth() == Sizeable.SIZE_UNDEFINED
                && component.getWidthUnits() == Sizeable.Unit.PIXELS
                && component.getHeight() == Sizeable.SIZE_UNDEFINED
                && component.getHeightUnits() == Sizeable.Unit.PIXELS) {

            isDefaultEmptyWidth = true;
            component.setWidth(DEFAULT_UNDEFINED_WIDTH);

            isDefaultEmptyHeight = true;
            component.setHeight(DEFAULT_UNDEFINED_HEIGHT);
        }
    }

    /**
     * Applies the default sizes where the source reports an undefined size.
     */
    public void applyDefaultUndefinedSize() {
        if (sourceHasChildren()) {
            return;
        }

        Serializable width = source
                .getPropertyValue(Properties.WIDTH.getName());
        if (SIZE_UNDEFINED_PIXELS.equals(width)) {
            isDefaultEmptyWidth = true;

            source.getVaadinComponent().setWidth(DEFAULT_UNDEFINED_WIDTH);
        }

        Serializable height = source
                .getPropertyValue(Properties.HEIGHT.getName());
        if (SIZE_UNDEFINED_PIXELS.equals(height)) {
            isDefaultEmptyHeight = true;

            source.getVaadinComponent().setHeight(DEFAULT_UNDEFINED_HEIGHT);
        }
    }

    /**
     * Removes the default sizes and restores undefined sizes.
     */
    public void removeDefaultUndefinedSize() {
        if (sourceHasChildren()) {
            return;
        }

        // Passing null to setHeight sets the size to undefined. Clearing the flag stops the "-1px"
        // override and keeps afterWrite from reapplying.
        if (isDefaultEmptyHeight) {
            source.getVaadinComponent().setHeight(null);

            isDefaultEmptyHeight = false;
        }

        if (isDefaultEmptyWidth) {
            source.getVaadinComponent().setWidth(null);

            isDefaultEmptyWidth = false;
        }
    }

    /**
     * Tracks width and height changes and applies the default size when the
     * new value is undefined.
     */
    public void setPropertyValue(String propertyName,
            Serializable propertyValue) {
        if (sourceHasChildren()) {
            return;
        }

        if (Properties.WIDTH.getName().equals(propertyName)) {
            // The flag is reassigned for every width value, so a defined width clears it. Only the
            // undefined case changes the component, and that change goes through source.access,
            // unlike the other methods here.
            isDefaultEmptyWidth = SIZE_UNDEFINED_PIXELS.equals(propertyValue);

            if (isDefaultEmptyWidth) {
                source.access(() -> {
                    source.getVaadinComponent().setWidth(DEFAULT_UNDEFINED_WIDTH);
                });
            }
        } else if (Properties.HEIGHT.getName().equals(propertyName)) {
            isDefaultEmptyHeight = SIZE_UNDEFINED_PIXELS.equals(propertyValue);

            if (isDefaultEmptyHeight) {
                source.access(() -> {
                    source.getVaadinComponent().setHeight(DEFAULT_UNDEFINED_HEIGHT);
                });
            }
        }
    }

    /**
     * Returns the undefined size for a width or height that is shown with a
     * default size, otherwise null.
     */
    public Serializable getPropertyValue(String propertyName) {
        if (sourceHasChildren()) {
            return null;
        }

        if (Properties.WIDTH.getName().equals(propertyName)
                && isDefaultEmptyWidth) {
            // The property reports "-1px" rather than the shown "100px", so the display default
            // does not become the property value. Null means there is no override.
            return SIZE_UNDEFINED_PIXELS;
        }
        if (Properties.HEIGHT.getName().equals(propertyName)
                && isDefaultEmptyHeight) {
            return SIZE_UNDEFINED_PIXELS;
        }

        return null;
    }

    /**
     * Clears the default sizes before the design is written.
     */
    public void beforeWrite() {
        if (sourceHasChildren()) {
            return;
        }

        // The flags stay set so afterWrite can put the defaults back. The two calls must be paired
        // around a write.
        if (isDefaultEmptyWidth) {
            source.getVaadinComponent().setWidth(null);
        }

        if (isDefaultEmptyHeight) {
            source.getVaadinComponent().setHeight(null);
        }
    }

    /**
     * Restores the default sizes after the design has been written.
     */
    public void afterWrite() {
        if (sourceHasChildren()) {
            return;
        }

        if (isDefaultEmptyWidth) {
            /*
             * Not checking the updated width from the component because if it was
             * not changed by someone (e.g. default one hasn't been changed), it
             * isn't expected that it would have been set to empty string instead.
             */
            source.getVaadinComponent().setWidth(DEFAULT_UNDEFINED_WIDTH);
        }

        if (isDefaultEmptyHeight) {
            /*
             * Not checking the updated height from the component because if it was
             * not changed by someone (e.g. default one hasn't been changed), it
             * isn't expected that it would have been set to empty string instead.
             */
            source.getVaadinComponent().setHeight(DEFAULT_UNDEFINED_HEIGHT);
        }
    }

    private boolean sourceHasChildren() {
        return source.canHaveChildComponents()
                && source.getChildrenCount() > 0;
    }

}
