package com.vaadin.designer2.ui.info.properties;

import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

/**
 * Applies to any component whose direct parent is a TabSheet; getParentClass names TabSheet as the
 * required container.
 */
public class TabSheetProperty<V> extends ParentProperty<Component, V> {

    public TabSheetProperty(String name, Class<V> valueClass) {
        super(name, valueClass);
    }

    public TabSheetProperty(String name, Class<V> valueClass, double weight) {
        super(name, valueClass, weight);
    }

    /**
     * A TabSheetProperty is valid if the component's parent is a TabSheet.
     *
     * @param component
     *         the component to check validity of
     * @return true if the component's parent is a TabSheet
     */
    @Override
    public boolean isValid(Component component) {
        // A component without a parent fails instanceof and is not valid.
        return (component.getParent() instanceof TabSheet);
    }

    @Override
    public Class<? extends Component> getParentClass() {
        return TabSheet.class;
    }
}
