/*
 * Tree visitor that, for each color picker source, uses reflection on AbstractColorPicker fields
 * to drop the cached parent reference and close the cached popup window. Any reflection failure is
 * logged and then rethrown, which ends the visit with an exception.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignComponentSource;
import com.vaadin.designer2.model.DesignComponentSourceVisitor;
import com.vaadin.ui.AbstractColorPicker;
import com.vaadin.ui.Window;

import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Clears the cached popup UI of color pickers.
 *
 */
public class ColorPickerVisitor extends DesignComponentSourceVisitor {

    private static final Logger LOGGER = Logger
            .getLogger(ColorPickerVisitor.class.getCanonicalName());

    @Override
    protected void visitSource(DesignComponentSource source) {
        if (source instanceof AbstractColorPickerSource) {
            AbstractColorPickerSource componentSource = (AbstractColorPickerSource) source;
            // getVaadinComponent is protected but reachable here because both classes share a
            // package.
            clearCachedUI(componentSource.getVaadinComponent());
        }
    }

    private void clearCachedUI(AbstractColorPicker colorPicker) {
        try {
            // reset the cached parent and close the cached window
            Field parentField = AbstractColorPicker.class
                    .getDeclaredField("parent");
            // setAccessible lets reflection write a field the class does not expose. If the
            // library has no field with this name, getDeclaredField throws and the catch below
            // handles it.
            parentField.setAccessible(true);
            parentField.set(colorPicker, null);

            Field windowField = AbstractColorPicker.class
                    .getDeclaredField("window");
            windowField.setAccessible(true);
            Object ui = windowField.get(colorPicker);
            // A null window means no popup has been created yet, so there is nothing to close.
            if (ui instanceof Window) {
                ((Window) ui).close();
            } else if (ui != null) {
                throw new RuntimeException(
                        "Internal Error : Expected the private field 'window' to be a subclass of "
                                + Window.class);
            }

        } catch (Exception e) {
            // Every failure, including the type check above, is logged at warning level and
            // rethrown wrapped in a RuntimeException.
            LOGGER.log(Level.WARNING, e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

}
