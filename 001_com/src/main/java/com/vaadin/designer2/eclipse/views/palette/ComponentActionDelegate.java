package com.vaadin.designer2.eclipse.views.palette;

/**
 * Callback the palette viewers use to add a component by its class name.
 */
public interface ComponentActionDelegate {

	/**
	 * Called to add a new component of the given class.
	 * 
	 * @param className
	 *            the class name of the component to add
	 */
	public void addComponent(String className);
}
