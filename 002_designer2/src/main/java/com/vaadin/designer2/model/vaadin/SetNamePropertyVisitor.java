/*
 * Copies each visited component's local id from the Vaadin design context into that source's name
 * property. The local id becomes the value of the designer's name property.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignComponentSource;
import com.vaadin.designer2.model.DesignComponentSourceVisitor;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.ui.declarative.DesignContext;

public class SetNamePropertyVisitor extends DesignComponentSourceVisitor {

	private final DesignContext context;

	public SetNamePropertyVisitor(DesignContext context) {
		this.context = context;
	}

	protected void visitSource(DesignComponentSource source) {
		// Every visited source must be a VaadinComponentSource, since the cast is unconditional.
		VaadinComponentSource vaadinSource = (VaadinComponentSource) source;
		// No check follows, so whatever the context returns for the component is stored as the
		// name.
		String name = context.getComponentLocalId(vaadinSource.getVaadinComponent());
		vaadinSource.setPropertyValue(Properties.NAME.getName(), name);
	}
}
