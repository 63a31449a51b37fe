/*
 * Design-model source for color pickers that only narrows getVaadinComponent to
 * AbstractColorPicker, which ColorPickerVisitor uses to reach the picker.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.ui.AbstractColorPicker;

@SourceClass(AbstractColorPicker.class)
public class AbstractColorPickerSource extends VaadinComponentSource {

    public AbstractColorPickerSource(VaadinDesignComponentSourceFactory factory,
            AbstractColorPicker component) {
        super(factory, component);
    }

    @Override
    protected AbstractColorPicker getVaadinComponent() {
        return (AbstractColorPicker) super.getVaadinComponent();
    }
}
