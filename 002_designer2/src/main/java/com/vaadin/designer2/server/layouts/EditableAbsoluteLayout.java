/*
 * Absolute layout for the designer that lets components be dragged as clones and receives a client
 * call with a component's new position after an edit. Each call writes the position string into
 * the design model as that component's position property. It then notifies the viewport service
 * for the UI's context path. The constructor attaches the arrow-key extension and registers the
 * layout itself as the RPC target. A nested serializable holder carries a component's width,
 * height and left and top offsets as ints.
 */
package com.vaadin.designer2.server.layouts;

import com.vaadin.designer2.client.layouts.EditableAbsoluteLayoutConnector;
import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.extension.Property;
import com.vaadin.designer2.server.dd.AbsoluteLayoutDropHandler;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.shared.Connector;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.DDAbsoluteLayout;
import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

import java.io.Serializable;

/**
 * An implementation of absolute layout that supports drag and drop editing and
 * stores the positions of moved {@link Component}s in the design model.
 * 
 */
@AliasComponent(AbsoluteLayout.class)
public class EditableAbsoluteLayout extends DDAbsoluteLayout implements
		EditableAbsoluteLayoutConnector.PostEditUpdatePositionRpc {
	private EditPositionWithArrowKeysExtension arrowKeysExtension;
	
	public EditableAbsoluteLayout() {
		super();
		// wrap creates the extension and extends this layout, so arrow-key handling is in place
		// from construction.
		arrowKeysExtension = EditPositionWithArrowKeysExtension.wrap(this);
		setDragMode(LayoutDragMode.CLONE);
		setDropHandler(new AbsoluteLayoutDropHandler());
		// Registering this instance routes client calls of the post-edit RPC to updatePosition
		// below; without it, position changes made on the client would not reach the server.
		registerRpc(this, EditableAbsoluteLayoutConnector.PostEditUpdatePositionRpc.class);
	}

	@Override
	public void updatePosition(Connector toUpdate, String newPosition) {
		// The connector must be a Component attached to an AbstractDesignerUI, or these casts
		// throw ClassCastException.
		Component component = (Component)toUpdate;
		AbstractDesignerUI ui = (AbstractDesignerUI) component.getUI();
		DesignModel.DesignComponentId id = ui.getComponentId(component);
		try {
			// The position string goes to the model unchanged; if the model rejects it, the
			// checked exception is rethrown unchecked and the viewport notification below is
			// skipped.
			Property.invoke(id.getModel(), id, Properties.POSITION.getName(), newPosition);
		} catch (DesignInvalidChangeException e1) {
			throw new RuntimeException("Failed to set position", e1);
		}
		ServiceFactory.getService(ui.getContextPath(), ViewPortService.class).fireEditorActivated();
		
	}
	
	public static class ComponentPixelData implements Serializable {
		private int height;
		private int offsetLeft;
		private int offsetTop;
		private int width;
		/**
		 * Arguments come in width, height, left, top order, which differs from the order of the
		 * field declarations.
		 */
		public ComponentPixelData(final int width, final int height, final int offsetLeft, final int offsetTop) {
			super();
			this.width = width;
			this.height = height;
			this.offsetLeft = offsetLeft;
			this.offsetTop = offsetTop;
		}

		public int getHeight() {
			return height;
		}

		public int getOffsetLeft() {
			return offsetLeft;
		}

		public int getOffsetTop() {
			return offsetTop;
		}

		public int getWidth() {
			return width;
		}

		public void setHeight(final int height) {
			this.height = height;
		}

		public void setOffsetLeft(final int offsetLeft) {
			this.offsetLeft = offsetLeft;
		}

		public void setOffsetTop(final int offsetTop) {
			this.offsetTop = offsetTop;
		}

		public void setWidth(final int width) {
			this.width = width;
		}
		
		
	}
}
