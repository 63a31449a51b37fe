package fi.jasoft.dragdroplayouts.events;

import com.vaadin.event.TransferableImpl;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.client.ui.Constants;

import java.util.Map;

/**
 * Stand-in for DragDropLayouts: the transferable of a drag that started in a drag and drop layout.
 * Its source component is that layout; {@link #getComponent()} is the dragged child.
 */
public class LayoutBoundTransferable extends TransferableImpl {

    public LayoutBoundTransferable(Component sourceComponent,
            Map<String, Object> rawVariables) {
        super(sourceComponent, rawVariables);
    }

    /**
     * The dragged child, sent by the client under
     * {@link Constants#TRANSFERABLE_DETAIL_COMPONENT}.
     */
    public Component getComponent() {
        return (Component) getData(Constants.TRANSFERABLE_DETAIL_COMPONENT);
    }
}
