/*
 * Server-side handler for split panel RPC calls, shared by editable split panels through a
 * delegate that exposes the panel, its state and its event firing. A splitter move writes the new
 * position straight into the shared state and fires a position change event carrying the old and
 * new values.
 */
package com.vaadin.designer2.server.layouts;

import com.vaadin.shared.MouseEventDetails;
import com.vaadin.shared.ui.splitpanel.AbstractSplitPanelRpc;
import com.vaadin.shared.ui.splitpanel.AbstractSplitPanelState;
import com.vaadin.ui.AbstractSplitPanel;

import java.util.EventObject;

public class LayoutUtils {
	public static class EditableSplitPanelRpc implements AbstractSplitPanelRpc {
		private EditableSplitPanelDelegate delegate;
		
		public EditableSplitPanelRpc(final EditableSplitPanelDelegate delegate) {
			super();
			this.delegate = delegate;
		}
		
		@Override
		public void setSplitterPosition(float position) {
			// The old value is read before it is overwritten so the event can report both
			// positions.
			float oldPosition = delegate.getState().splitterState.position;
			delegate.getState().splitterState.position = position;
			// The panel's current unit is passed as both the old and the new unit, since only the
			// number changes here.
			delegate.fireEvent(new AbstractSplitPanel.SplitPositionChangeEvent(delegate.getSplitPanel(), true,
					oldPosition, delegate.getSplitPanel().getSplitPositionUnit(), position, delegate.getSplitPanel().getSplitPositionUnit()));
	    }

	    @Override
		public void splitterClick(MouseEventDetails mouseDetails) {
	    	delegate.fireEvent(new AbstractSplitPanel.SplitterClickEvent(delegate.getSplitPanel(), mouseDetails));
	    }
	    
	    public static interface EditableSplitPanelDelegate {
			void fireEvent(EventObject event);
			AbstractSplitPanel getSplitPanel();
			AbstractSplitPanelState getState();
		}
	}
}
