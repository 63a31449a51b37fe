/*
 * Design source for a Vaadin MenuBar, with declarative content handled by the superclass.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.ui.MenuBar;

@SourceClass(MenuBar.class)
public class MenuBarSource extends HasContentPropertySource {

    public MenuBarSource(
            VaadinDesignComponentSourceFactory componentSourceFactory,
            MenuBar component) {
        super(componentSourceFactory, component);
    }

    @Override
    protected MenuBar getVaadinComponent() {
        return (MenuBar) super.getVaadinComponent();
    }

    @Override
    protected void clearCurrentDeclarativeContent() {
        // Clearing the content means removing every menu item, which leaves an empty bar.
        getVaadinComponent().removeItems();

    }

}
