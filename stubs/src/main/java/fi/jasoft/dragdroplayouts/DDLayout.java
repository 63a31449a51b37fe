package fi.jasoft.dragdroplayouts;

import com.vaadin.event.Transferable;
import com.vaadin.event.dd.DragSource;
import com.vaadin.event.dd.DropTarget;
import com.vaadin.server.PaintException;
import com.vaadin.server.PaintTarget;
import com.vaadin.ui.LegacyComponent;

import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

import java.util.Map;

/**
 * Stand-in for DragDropLayouts: what the drag and drop layouts do alike, on Vaadin's own drag and
 * drop. A layout is the drag source of its children's drags (a {@link LayoutBoundTransferable})
 * and paints its drop handler's accept criterion for the client; it takes no variables.
 */
public interface DDLayout extends DragSource, DropTarget, LegacyComponent {

    @Override
    default Transferable getTransferable(Map<String, Object> rawVariables) {
        return new LayoutBoundTransferable(this, rawVariables);
    }

    @Override
    default void paintContent(PaintTarget target) throws PaintException {
        if (getDropHandler() != null) {
            getDropHandler().getAcceptCriterion().paint(target);
        }
    }

    @Override
    default void changeVariables(Object source, Map<String, Object> variables) {
    }
}
