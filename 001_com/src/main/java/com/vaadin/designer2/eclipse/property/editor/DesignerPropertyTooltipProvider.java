/*
 * Shared tooltip text provider for the property table. Only PropertiesView.DesignerProperty
 * instances supply text, through their own getTooltip, so the tooltip wording lives in those
 * property objects.
 */
package com.vaadin.designer2.eclipse.property.editor;

import com.vaadin.designer2.eclipse.views.PropertiesView;

import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.table.PropertyTooltipProvider;
import org.eclipse.wb.internal.core.model.property.table.PropertyTooltipTextProvider;

/**
 *
 * Returns tooltip if property is {@link PropertiesView.DesignerProperty}.
 *
 */
public class DesignerPropertyTooltipProvider extends PropertyTooltipTextProvider {

    /**
     * Holds no state, so one instance serves every caller; the private constructor makes
     * getInstance the only way to obtain it.
     */
    private static final DesignerPropertyTooltipProvider INSTANCE = new DesignerPropertyTooltipProvider();

    private DesignerPropertyTooltipProvider() {
    }

    @Override
    protected String getText(Property property) throws Exception {
        if (property instanceof PropertiesView.DesignerProperty) {
            return ((PropertiesView.DesignerProperty) property).getTooltip();
        }
        // Any other kind of property, including null, gets a null text.
        return null;
    }

    /**
     * Returns the base provider type, so callers such as DisabledTextPropertyEditor depend only on
     * PropertyTooltipProvider.
     */
    public static PropertyTooltipProvider getInstance() {
        return INSTANCE;
    }

}
