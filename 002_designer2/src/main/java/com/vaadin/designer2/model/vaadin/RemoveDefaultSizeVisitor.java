package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignComponentSource;
import com.vaadin.designer2.model.DesignComponentSourceVisitor;

/**
 * This visitor uses the {@link HasDefaultSize#removeDefaultSize()} to ask
 * sources to remove their default size. This visitor is the counterpart to
 * {@link SetDefaultSizeVisitor} and they should be used in pair to temporarily
 * remove default size in order to get the raw component attributes back.
 *
 * @see HasDefaultSize
 * @see SetDefaultSizeVisitor
 */
public class RemoveDefaultSizeVisitor extends DesignComponentSourceVisitor {

	/**
	 * Sources without HasDefaultSize are skipped, so this visitor can run over any source tree.
	 */
	protected void visitSource(DesignComponentSource source) {
		if (source instanceof HasDefaultSize) {
			((HasDefaultSize) source).removeDefaultSize();
		}
	}

}
