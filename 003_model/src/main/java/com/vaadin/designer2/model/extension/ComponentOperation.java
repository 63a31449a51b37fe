package com.vaadin.designer2.model.extension;

import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.DesignModelOperation;

/**
 * A {@link DesignModelOperation} which also implements
 * {@link ComponentIdProvider}, delegating to the id provider set for it.
 *
 */
public abstract class ComponentOperation extends DesignModelOperation implements ComponentIdProvider {

	/**
	 * This stays null until setComponentIdProvider() is called, so getComponentId() throws a
	 * NullPointerException before that.
	 */
	private ComponentIdProvider idProvider;

	@Override
	public final DesignComponentId getComponentId() {
		return idProvider.getComponentId();
	}

	void setComponentIdProvider(ComponentIdProvider idProvider) {
		this.idProvider = idProvider;
	}

}
