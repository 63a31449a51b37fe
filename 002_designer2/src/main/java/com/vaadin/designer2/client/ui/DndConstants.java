package com.vaadin.designer2.client.ui;

import fi.jasoft.dragdroplayouts.client.ui.Constants;

/**
 * Constants used for D&amp;D specific features.
 */
public interface DndConstants extends Constants {

    /** The drop location should be after the component and to the bottom. */
    public static final String DROP_DETAIL_RELATIVE_BOTTOM = "relativeBottom";

    /** The drop location should be after the component and to the right. */
    public static final String DROP_DETAIL_RELATIVE_RIGHT = "relativeRight";

}
