package com.vaadin.designer2.server.layouts;

import com.vaadin.server.AbstractExtension;

/**
 * An extension to allow users to press arrow keys to update the position of the
 * layout.
 * 
 */
public class EditPositionWithArrowKeysExtension extends AbstractExtension {

	private EditPositionWithArrowKeysExtension() {
		// Instances are created through wrap(...)
	}

	/**
	 * Creates the extension and attaches it to the layout in one step, so no instance exists
	 * without a target.
	 */
	public static EditPositionWithArrowKeysExtension wrap(final EditableAbsoluteLayout layout) {
		EditPositionWithArrowKeysExtension extension = new EditPositionWithArrowKeysExtension();
		extension.extend(layout);
		return extension;
	}

	/**
	 * An overload that accepts only an EditableAbsoluteLayout as the target.
	 */
	private void extend(EditableAbsoluteLayout target) {
		super.extend(target);
	}
}
