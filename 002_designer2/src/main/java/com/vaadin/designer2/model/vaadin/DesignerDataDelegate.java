/*
 * Singleton ShouldWriteDataDelegate that tells declarative writing to include data for every
 * component, because shouldWriteData returns true unconditionally.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.ShouldWriteDataDelegate;

public class DesignerDataDelegate implements ShouldWriteDataDelegate {

    private static final DesignerDataDelegate INSTANCE = new DesignerDataDelegate();

    private DesignerDataDelegate() {

    }

    public static DesignerDataDelegate get() {
        return INSTANCE;
    }

    @Override
    public boolean shouldWriteData(Component component) {
        return true;
    }

}
