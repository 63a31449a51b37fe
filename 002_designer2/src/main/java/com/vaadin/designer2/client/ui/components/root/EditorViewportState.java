/*
 * Shared viewport state: a ruler configuration and a flag the connector applies to show or hide
 * rulers.
 */
package com.vaadin.designer2.client.ui.components.root;

import com.vaadin.shared.customcomponent.CustomComponentState;

public class EditorViewportState extends CustomComponentState {

	public final RulerConfiguration rulerConfiguration = new RulerConfiguration();

	public boolean rulersVisible;

}
