/*
 * Server side of the editor's paper: it routes the client's selections through the editor's
 * selection service, identified by the component's design id and tagged with PAPER_ID, and shows
 * selections made elsewhere by setting selectedComponent in the shared state. Keyboard actions
 * from the client go to the keyboard actions service. Grid and snapping settings from the editor
 * properties are copied into state whenever the properties are set or one of the relevant
 * properties changes, together with an external grid texture resource. Both services are looked up
 * on every call by the service provider id, so nothing here holds them.
 */
package com.vaadin.designer2.server;

import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.server.ui.AbstractDesignerUI;
import com.vaadin.designer2.services.KeyboardActionsService;
import com.vaadin.designer2.services.SelectionService;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.viewport.EditorPropertyEvent;
import com.vaadin.designer2.services.viewport.PropertiesProvider;
import com.vaadin.server.ExternalResource;
import com.vaadin.shared.Connector;
import com.vaadin.ui.Component;

/**
 * The paper of the edit view. Selections made on it go to the editor's selection service and
 * selections made elsewhere (e.g. in the outline) come back to it; its keyboard actions go to the
 * keyboard actions service; the grid and snapping settings of the editor properties are passed to
 * the client, which snaps and draws the grid.
 */
public class EditablePaper extends Paper {

    /**
     * Key of the grid texture resource that the client shows as the paper background.
     */
    private static final String GRID_RESOURCE_KEY = "grid-resource";

    private static final String REGULAR_GRID = "RegularGrid";

    private static final String COLUMN_GRID = "ColumnGrid";

    /**
     * URL of the texture served by GridTextureResource, followed by the texture width and height
     * (ten grid cells).
     */
    private static final String GRID_RESOURCE_URL = "resource-grid";

    /**
     * URL of the column texture served by GridTextureResource, followed by the gutter and column
     * widths.
     */
    private static final String COLUMN_RESOURCE_URL = "resource-columns";

    /**
     * Runs through VaadinSessionUtils.accessIfAttached, so the state change happens inside UI
     * access and is skipped once the paper has no UI.
     */
    private final transient SelectionService.SelectionListener selectionListener = new SelectionService.SelectionListener() {
        @Override
        public void onSelectionChange(final SelectionService.SelectionEvent event) {
            VaadinSessionUtils.accessIfAttached(getUI(), new Runnable() {
                @Override
                public void run() {
                    showSelection(event.getSelection());
                }
            });
        }

        @Override
        public void onSelectionAboutToChange(SelectionService.SelectionEvent event) {
        }
    };

    @Override
    public void attach() {
        super.attach();
        getSelectionService().addSelectionListener(selectionListener);
    }

    @Override
    public void detach() {
        // The provider may already be gone when the editor closes; removing the listener is then
        // skipped, as getSelectionService would have nothing to return.
        if (ServiceFactory.isProviderAvailable(getServiceProviderId())) {
            getSelectionService().removeSelectionListener(selectionListener);
        }
        super.detach();
    }

    @Override
    protected void select(Connector component) {
        AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
        DesignModel.DesignComponentId id = component == null ? null
                : ui.getComponentId((Component) component);
        getSelectionService().setSelection(
                id == null ? null : new SelectionService.Selection<>(id), PAPER_ID);
    }

    @Override
    protected void deleteSelectedComponent() {
        getKeyboardActionsService().delete();
    }

    @Override
    protected void copySelectedComponent() {
        getKeyboardActionsService().copy();
    }

    @Override
    protected void cutSelectedComponent() {
        getKeyboardActionsService().cut();
    }

    @Override
    protected void pasteFromClipboard() {
        getKeyboardActionsService().paste();
    }

    @Override
    protected void setEditorProperties(PropertiesProvider props) {
        // The parent applies its own properties first; snapping is then read from the same
        // provider.
        super.setEditorProperties(props);
        setSnapping(props);
    }

    @Override
    protected void handlePropertyChange(EditorPropertyEvent event) {
        super.handlePropertyChange(event);
        // Only these five properties affect the grid or snapping; any other change is left to the
        // parent class.
        switch (event.getProperty()) {
        case GRID_TYPE:
        case GUIDELINES_VISIBLE:
        case SNAP_TO_GRID:
        case SNAP_TO_OBJECTS:
        case SNAPPING_DISTANCE:
            setSnapping(getViewPortService().getProperties());
            break;
        default:
            break;
        }
    }

    /**
     * Example: "RegularGrid,8" gives tileSize 80 and the resource "resource-grid80x80";
     * "ColumnGrid,20,60" gives "resource-columns20x60"; a null grid, another name or a wrong
     * number of parts removes the resource.
     */
    private void setSnapping(PropertiesProvider props) {
        String grid = props.getGrid();
        getState().gridClass = grid;
        getState().movingGuides = props.isMovingGuides();
        getState().snappingDistance = props.getSnappingDistance();
        getState().snapToGrid = props.isSnapToGrid();
        getState().snapToObject = props.isSnapToObject();
        // The regular grid ("RegularGrid,<cell size>") has a texture of ten cells per tile, the
        // column grid ("ColumnGrid,<gutter>,<column width>") one of a column and its gutter.
        String[] gridCode = grid == null ? new String[0] : grid.split(",");
        if (gridCode.length == 2 && REGULAR_GRID.equals(gridCode[0])) {
            int tileSize = Integer.parseInt(gridCode[1].trim()) * 10;
            setResource(GRID_RESOURCE_KEY, new ExternalResource(
                    GRID_RESOURCE_URL + tileSize + "x" + tileSize));
        } else if (gridCode.length == 3 && COLUMN_GRID.equals(gridCode[0])) {
            setResource(GRID_RESOURCE_KEY, new ExternalResource(COLUMN_RESOURCE_URL
                    + gridCode[1].trim() + "x" + gridCode[2].trim()));
        } else {
            setResource(GRID_RESOURCE_KEY, null);
        }
    }

    /**
     * A null selection clears the shown component; otherwise the id is mapped back to the live
     * component of this UI.
     */
    private void showSelection(SelectionService.Selection<?> selection) {
        AbstractDesignerUI ui = (AbstractDesignerUI) getUI();
        getState().selectedComponent = selection == null ? null
                : ui.getComponent((DesignModel.DesignComponentId) selection.get());
    }

    @SuppressWarnings("unchecked")
    private SelectionService<DesignModel.DesignComponentId> getSelectionService() {
        return ServiceFactory.getService(getServiceProviderId(),
                SelectionService.class);
    }

    private KeyboardActionsService getKeyboardActionsService() {
        return ServiceFactory.getService(getServiceProviderId(),
                KeyboardActionsService.class);
    }
}
