/*
 * Names of the palette groups; PALETTE_GROUP_NAMES lists all five in the order layouts,
 * components, Vaadin 7 layouts, Vaadin 7 components, project components.
 */
package com.vaadin.designer2.server;

public interface PaletteGroups {

    String PALETTE_ADDONS_GROUP = "Project components";

    String PALETTE_COMPONENTS_GROUP = "Components";

    String PALETTE_VAADIN_7_COMPONENTS_GROUP = "Vaadin 7 Components";

    String PALETTE_LAYOUTS_GROUP = "Layouts";

    String PALETTE_VAADIN_7_LAYOUTS_GROUP = "Vaadin 7 Layouts";

    public static final String[] PALETTE_GROUP_NAMES = new String[] {
            PALETTE_LAYOUTS_GROUP, PALETTE_COMPONENTS_GROUP,
            PALETTE_VAADIN_7_LAYOUTS_GROUP, PALETTE_VAADIN_7_COMPONENTS_GROUP,
            PALETTE_ADDONS_GROUP };

}
