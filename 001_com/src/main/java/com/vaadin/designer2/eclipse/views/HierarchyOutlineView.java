package com.vaadin.designer2.eclipse.views;

import static com.vaadin.designer2.eclipse.views.OutlineTreeContentProvider.DESIGN_ROOT;

import com.vaadin.designer2.eclipse.ProjectComponents;
import com.vaadin.designer2.eclipse.editors.VaadinEditorPart;
import com.vaadin.designer2.eclipse.util.AdapterUtils;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.eclipse.views.utils.CopyAction;
import com.vaadin.designer2.eclipse.views.utils.CutAction;
import com.vaadin.designer2.eclipse.views.utils.DeleteAction;
import com.vaadin.designer2.eclipse.views.utils.PasteAction;
import com.vaadin.designer2.eclipse.views.utils.ReplaceWithAction;
import com.vaadin.designer2.eclipse.views.utils.ViewUtil;
import com.vaadin.designer2.eclipse.views.utils.WrapComponentAction;
import com.vaadin.designer2.i18n.Messages;
import com.vaadin.designer2.model.DesignChangeProperty;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.DesignModelChangeListener;
import com.vaadin.designer2.model.DesignModelEvent;
import com.vaadin.designer2.model.DesignSourceChange;
import com.vaadin.designer2.model.DesignSourceChangeListener;
import com.vaadin.designer2.model.ModelToOutlineHelper;
import com.vaadin.designer2.model.ModelToOutlineHelper.SelectionChange;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.model.vaadin.CoreComponents;
import com.vaadin.designer2.model.vaadin.DragAndDropModelOperationUtil;
import com.vaadin.designer2.model.vaadin.HtmlDocumentFormatter;
import com.vaadin.designer2.services.ClipboardService;
import com.vaadin.designer2.services.KeyboardActionsService;
import com.vaadin.designer2.services.SelectionService;
import com.vaadin.designer2.services.SelectionService.Selection;
import com.vaadin.designer2.services.SelectionService.SelectionListener;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.clipboard.ClipBoardReadyListener;
import com.vaadin.designer2.services.currenthtml5drag.CurrentHtml5DragService;
import com.vaadin.designer2.services.model.ModelService;
import com.vaadin.designer2.services.model.TargetPosition;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.designer2.ui.info.properties.PropertyUtil;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableObject;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * The view that shows the component hierarchy as a tree.
 * 
 */
@SuppressWarnings("restriction")
public class HierarchyOutlineView extends ContentOutlinePage {
    /**
     * Source tag passed with every selection this page writes into the selection service.
     */
    private static final String OUTLINE_ID = "OutlineId";
    /**
     * Default column widths; the class and notes widths also feed the name-column width that
     * TreeSizeListener computes, so changing them moves that calculation too.
     */
    private static final int DEFAULT_NAME_COLUMN_WIDTH = 165;
    private static final int DEFAULT_CLASS_COLUMN_WIDTH = 165;
    private static final int DEFAULT_NOTES_COLUMN_WIDTH = 70;
    /**
     * The same four runnables back both the global Edit handlers and the context menu entries;
     * each one asks KeyboardActionsService whether the operation is possible before running it.
     */
    private final Runnable copyRunnable = new CopyRunnable();
    private final Runnable cutRunnable = new CutRunnable();
    private final Runnable deleteRunnable = new DeleteRunnable();
    private final Runnable pasteRunnable = new PasteRunnable();
    /**
     * Held through a WeakReference so this page does not keep the editor reachable by itself;
     * getEditor returns whatever the reference still holds.
     */
    private final WeakReference<VaadinEditorPart> editor;
    /**
     * Single handler instances, so the exact objects registered in createControl can be removed in
     * dispose and detached and re-attached around every tree click in TreeListener.
     */
    private final ModelToOutlineHandler modelToOutlineHandler = new ModelToOutlineHandler();
    private final SelectionToOutlineHandler selectionToOutlineHandler = new SelectionToOutlineHandler();
    private final ProjectComponentsChangeHandler projectChangeHandler = new ProjectComponentsChangeHandler();
    /**
     * Set at the end of dispose. It makes a repeated dispose return at once, and it makes the next
     * createControl run init() to reattach the page state.
     */
    private boolean wasDisposed;

    /**
     * Construct a view that manages the outline of the specified editor.
     * 
     * @param editor
     *            Editor for which to construct a view
     */
    public HierarchyOutlineView(VaadinEditorPart editor) {
        this.editor = new WeakReference<>(editor);
    }

    /**
     * Convert the location info from {@link ViewerDropAdapter} to
     * {@link TargetPosition}.
     * 
     * @param viewerLocation
     *            location info from {@link ViewerDropAdapter}
     * @return the converted {@link TargetPosition}
     */
    private static TargetPosition convertViewerDropLocation(int viewerLocation) {
        // ViewerDropAdapter reports before, after, on or none; only before and after map to
        // themselves, and every other value, including a drop on the item itself or on empty
        // space, becomes TO.
        switch (viewerLocation) {
        case ViewerDropAdapter.LOCATION_BEFORE:
            return TargetPosition.BEFORE;
        case ViewerDropAdapter.LOCATION_AFTER:
            return TargetPosition.AFTER;
        default:
            return TargetPosition.TO;
        }
    }

    /**
     * Add drag and drop support to the view viewer.
     */
    private void addDragAndDropSupport() {
        // The drag source offers only moves and carries the current tree selection through
        // LocalSelectionTransfer, which the drop adapter below reads back when a drop lands.
        getTreeViewer().addDragSupport(DND.DROP_MOVE,
                new Transfer[] {LocalSelectionTransfer.getTransfer()},
                new DragSourceAdapter() {
                    @Override
                    public void dragSetData(DragSourceEvent event) {
                        // The selection is stored in the transfer singleton rather than in
                        // event.data, so only drops inside the same workbench can read it.
                        LocalSelectionTransfer.getTransfer()
                                .setSelection(getTreeSelection());
                    }

                    @Override
                    public void dragStart(DragSourceEvent event) {
                        // Dragging the design root is vetoed. The shared drag service is still
                        // cleared in either case, so no preview of an earlier HTML5 drag is shown
                        // while this drag runs.
                        if (isDesignRootSelected()) {
                            event.doit = false;
                        }
                        // don't show the drop preview of the current
                        // HTML5Drag
                        CurrentHtml5DragService service = ServiceFactory
                                .getSharedService(
                                        CurrentHtml5DragService.class);
                        service.setCurrentHTML5DraggedComponent(null);
                    }
                });

        // Drops come in two kinds: text carries the markup of a new component, and a local
        // selection carries an existing component id. The helper methods use this TextTransfer to
        // tell the two apart.
        final TextTransfer tf = TextTransfer.getInstance();
        // accept both text transfers and local selection transfers
        getTreeViewer().addDropSupport(DND.DROP_COPY | DND.DROP_MOVE,
                new Transfer[] {tf, LocalSelectionTransfer.getTransfer()},
                new ViewerDropAdapter(getTreeViewer()) {

                    @Override
                    public void dragOver(DropTargetEvent event) {
                        // Text drags are forced to copy because they create a component rather
                        // than move one.
                        if (TextTransfer.getInstance().isSupportedType(
                                event.currentDataType)) {
                            event.detail = DND.DROP_COPY;
                        }
                        super.dragOver(event);
                        // Runs after super.dragOver because highlightDropLocation first resets
                        // event.feedback and then sets its own flags, which replaces whatever
                        // feedback the adapter chose.
                        highlightDropLocation(event);
                    }

                    @Override
                    public boolean performDrop(final Object data) {
                        // Resolves the dragged object, the target row and the relative position,
                        // lets getOldTarget move a TO drop out of a filled single-component
                        // container, and then either seeds an empty design or runs the add or
                        // move.
                        DesignModel model = getModelService().getModel();
                        DesignComponentId root = ModelUtil.getRoot(model);
                        Object dragged = getDragged(tf);

                        // target where we want to drop
                        DesignComponentId target = getTarget(root);

                        // to, before or after
                        TargetPosition position = convertViewerDropLocation(
                                determineLocation(getCurrentEvent()));

                        // getOldTarget writes whether a usable target was found; when it climbs
                        // all the way to the root it returns null.
                        MutableObject<Boolean> validationResultHolder = new MutableObject<>();
                        target = getOldTarget(position, target, root,
                                validationResultHolder);

                        // Only a design with no root (so getTarget also returns null) combined
                        // with text markup takes the empty-root path. For example, dragging markup
                        // into a blank design creates that component as the root.
                        if (target == null && root == null
                                && dragged instanceof String) {
                            DragAndDropModelOperationUtil
                                    .dropNewComponentOnEmptyRoot(
                                            (String) dragged, model,
                                            getServiceFactoryId());
                        } else {
                            executeDropOperation(dragged, target, position);
                        }

                        // Reports the drop as done whichever branch ran, including when the
                        // dragged object is neither markup nor a component id.
                        return true;
                    }

                    // for single cat container, it can not have child if it is
                    // not empty.
                    private DesignComponentId getOldTarget(
                            TargetPosition position, DesignComponentId oldTarget,
                            final DesignComponentId root,
                            MutableObject<Boolean> validationResultHolder) {
                        // if target is container, for compatibility, all the
                        // old target is its first parent
                        // who's cat is not single container, until the root
                        // component.
                        if (position == TargetPosition.TO && oldTarget != null) {
                            // For a TO drop, climbs from the target toward the root while the
                            // target is a single-component container that already has a child. For
                            // example, dropping onto a filled single-component container inside a
                            // layout moves the target up to that layout. If the root itself is
                            // such a container, the result is null and the holder is set to false.
                            while (!isSingleComponentContainerEmpty(
                                    oldTarget)) {
                                if (oldTarget == root) {
                                    validationResultHolder.setValue(false);
                                    return null;
                                }
                                oldTarget = ModelUtil.getParent(oldTarget);
                            }
                        }
                        validationResultHolder.setValue(true);
                        return oldTarget;
                    }

                    private DesignComponentId getTarget(
                            final DesignComponentId root) {
                        // getCurrentTarget is the element under the cursor. DESIGN_ROOT, empty
                        // space or any non-component element falls back to the model root, so a
                        // drop there goes to the root component.
                        Object currentTarget = getCurrentTarget();
                        DesignComponentId oldTarget = null;
                        if (currentTarget instanceof DesignComponentId) {
                            oldTarget = (DesignComponentId) currentTarget;
                        }
                        if (oldTarget == null) {
                            oldTarget = root;
                        }
                        return oldTarget;
                    }

                    private Object getDragged(final TextTransfer tf) {
                        // During performDrop the text data is present on the event. For a local
                        // drag, the first selected element of the transfer's selection is the
                        // dragged component.
                        if (tf.isSupportedType(
                                getCurrentEvent().currentDataType)) {
                            return getCurrentEvent().data;
                        } else {
                            ISelection selection = LocalSelectionTransfer
                                    .getTransfer().getSelection();
                            return getFirstElement(
                                    (IStructuredSelection) selection);
                        }
                    }

                    // Used while hovering, where the event is passed in explicitly. For a non-text
                    // drag it falls back to the viewer's current selection, which is the row the
                    // drag began from because the tree allows a single selection.
                    private Object getDragged(final TextTransfer tf,
                            DropTargetEvent event) {
                        if (event != null && tf.isSupportedType(
                                event.currentDataType)) {
                            return event.data;
                        } else {
                            return getSelectedObject();
                        }
                    }

                    private void executeDropOperation(final Object dragged,
                            DesignComponentId target, TargetPosition position) {
                        // A String is treated as component markup and added at the target. A
                        // DesignComponentId is moved. Any other type is ignored.
                        if (dragged instanceof String) {
                            final String design = (String) dragged;
                            DragAndDropModelOperationUtil.dropNewComponent(
                                    design, target, position,
                                    getServiceFactoryId(),
                                    getModelService().getModel());
                        } else if (dragged instanceof DesignComponentId) {
                            DragAndDropModelOperationUtil.dropExistingComponent(
                                    (DesignComponentId) dragged, target,
                                    position, getModelService().getModel());
                        }
                    }

                    @Override
                    public boolean validateDrop(Object target, int operation,
                            TransferData transferType) {
                        // Repeats performDrop's target resolution, so that the drop the viewer
                        // accepts is the one that will be performed.
                        DesignModel model = getModelService().getModel();
                        DesignComponentId root = ModelUtil.getRoot(model);
                        DesignComponentId targetId = getTarget(root);
                        TargetPosition position = convertViewerDropLocation(
                                determineLocation(getCurrentEvent()));
                        MutableObject<Boolean> validationResultHolder = new MutableObject<>();
                        targetId = getOldTarget(position, targetId, root,
                                validationResultHolder);

                        boolean isDropValid;

                        // Text drops are checked with a null dragged component, meaning a new
                        // component. Local drops cast the viewer selection to a component id,
                        // which relies on a component row being the one selected.
                        if (tf.isSupportedType(transferType)) {
                            isDropValid = DragAndDropModelOperationUtil
                                    .isDropValid(null, targetId, position,
                                            root);
                        } else {
                            isDropValid = DragAndDropModelOperationUtil
                                    .isDropValid(
                                            (DesignComponentId) getSelectedObject(),
                                            targetId, position, root);
                        }

                        // A drop is valid only if the target climb found a target and the model
                        // utility accepts the drop at that position.
                        if (validationResultHolder.getValue() && isDropValid) {
                            return true;
                        }
                        return false;
                    }

                    private void highlightDropLocation(DropTargetEvent event) {
                        // Starts from no feedback, so rows that are not components (DESIGN_ROOT),
                        // empty space and invalid drops show no insertion mark.
                        event.feedback = DND.FEEDBACK_NONE;
                        if (event.item != null) {
                            Object item = event.item.getData();
                            if (item instanceof DesignComponentId) {
                                DesignModel designModel = getModelService()
                                        .getModel();
                                DesignComponentId root = ModelUtil
                                        .getRoot(designModel);
                                DesignComponentId target = (DesignComponentId) item;
                                TargetPosition position = convertViewerDropLocation(
                                        determineLocation(event));
                                Object draggedObject = getDragged(tf, event);
                                boolean isDropValid;

                                // Any dragged object that is not a component id, including text
                                // data that is not yet available while hovering, is checked as a
                                // new component.
                                if (draggedObject instanceof DesignComponentId) {
                                    isDropValid = DragAndDropModelOperationUtil
                                            .isDropValid(
                                                    (DesignComponentId) draggedObject,
                                                    target, position, root);
                                } else {
                                    isDropValid = DragAndDropModelOperationUtil
                                            .isDropValid(null, target, position,
                                                    root);
                                }

                                // Whether the target can take more children only decides whether a
                                // TO drop highlights the row; before and after marks are shown for
                                // every valid drop.
                                if (isDropValid) {
                                    if (ModelUtil
                                            .canAddMoreChildren(target)) {
                                        highlightTargetPosition(event, true);
                                    } else {
                                        highlightTargetPosition(event, false);
                                    }
                                }
                            }
                        }
                    }

                    private void highlightTargetPosition(DropTargetEvent event,
                            boolean isLayout) {
                        TargetPosition position = convertViewerDropLocation(
                                determineLocation(event));
                        // Flags are ORed onto the NONE value set by the caller. TO shows the row
                        // selection only for targets that accept children, so dropping "into" a
                        // plain component gives no visual mark.
                        switch (position) {
                        case AFTER:
                            event.feedback |= DND.FEEDBACK_INSERT_AFTER;
                            break;
                        case BEFORE:
                            event.feedback |= DND.FEEDBACK_INSERT_BEFORE;
                            break;
                        case TO:
                            if (isLayout) {
                                event.feedback |= DND.FEEDBACK_SELECT;
                            }
                            break;
                        }
                    }

                    // for compatibility,
                    // select single container has no children is considered as
                    // a normal component .
                    private boolean isSingleComponentContainerEmpty(
                            DesignComponentId parent) {
                        // Returns false only when the component has at least one child and its
                        // class is a core subclass of SingleComponentContainer. For example, an
                        // empty single-component container, or a filled vertical layout, counts as
                        // usable and stops the climb in getOldTarget.
                        int childrenCount = ModelUtil
                                .getChildrenCount(parent);
                        if (childrenCount == 0) {
                            return true;
                        }
                        String className = ModelUtil
                                .getComponentClassName(parent);
                        return !CoreComponents.isComponentClassInCoreAndSubclassOf(
                                className,
                                com.vaadin.ui.SingleComponentContainer.class);
                    }
                });
    }

    @Override
    public void createControl(Composite parent) {
        // The superclass creates the TreeViewer; everything below depends on getTreeViewer
        // returning it.
        super.createControl(parent);

        final Tree tree = getTreeViewer().getTree();
        tree.setHeaderVisible(true);
        // Registered as a paint listener only; on the first paint it removes itself and attaches
        // its resize listeners, because column widths are only read reliably once the tree is
        // shown.
        TreeSizeListener listener = new TreeSizeListener();
        tree.addPaintListener(listener);

        // Columns are created in the order name, class, notes; the indexes 0, 1 and 2 used by
        // HierarchyOutlineLabelProvider and TreeSizeListener depend on this order.
        TreeViewerColumn nameColumn = new TreeViewerColumn(getTreeViewer(),
                SWT.LEFT);
        nameColumn.getColumn().setWidth(DEFAULT_NAME_COLUMN_WIDTH);
        nameColumn.getColumn().setText(Messages.Outline_view_name_column);
        // Each column gets its own provider instance, because the provider remembers the column
        // index of the cell it is updating.
        nameColumn.setLabelProvider(new HierarchyOutlineLabelProvider());

        final TreeViewerColumn classColumn = new TreeViewerColumn(
                getTreeViewer(), SWT.LEFT);
        classColumn.getColumn().setWidth(DEFAULT_CLASS_COLUMN_WIDTH);
        classColumn.getColumn().setText(Messages.Outline_view_class_column);
        classColumn.setLabelProvider(new HierarchyOutlineLabelProvider());

        TreeViewerColumn notesColumn = new TreeViewerColumn(getTreeViewer(),
                SWT.CENTER);
        notesColumn.getColumn().setWidth(DEFAULT_NOTES_COLUMN_WIDTH);
        // The notes column has a fixed width, so TreeSizeListener can subtract its default width
        // when it sizes the name column.
        notesColumn.getColumn().setResizable(false);
        notesColumn.getColumn().setText(Messages.Outline_view_notes_column);
        notesColumn
                .setLabelProvider(new CompatibilityComponentsLabelProvider());

        // Needed for the notes column's getToolTipText to appear; NO_RECREATE keeps the same
        // tooltip while the pointer stays on one cell.
        ColumnViewerToolTipSupport.enableFor(getTreeViewer(), ToolTip.NO_RECREATE);

        // Sets only the content provider and the site's selection provider; the tree input is set
        // later by init() through initTreeViewerData.
        initTreeViewer();

        // tree listener
        final TreeListener treeListener = new TreeListener();
        tree.addSelectionListener(treeListener);

        // Changes to the project's components, such as a change in the available classes, trigger
        // a refresh of icons and names.
        ProjectComponents components = AdapterUtils
                .getProjectComponents(getEditor().getProject());
        // Removed again in dispose, but only while the project still exists.
        components.addProjectComponentsChangeListener(projectChangeHandler);

        attachContextMenu();
        addDragAndDropSupport();

        getSelectionService().addSelectionListener(selectionToOutlineHandler);
        getModelService().getModel().addChangeListener(modelToOutlineHandler);
        getModelService().getModel()
                .addDesignSourceChangeListener(modelToOutlineHandler);
        // On a control created after dispose, init() reinstalls the paste handler, the context
        // menu and the content, because dispose cleared the global handlers.
        if (wasDisposed) {
            wasDisposed = false;
            init();
        }
    }

    @Override
    public void dispose() {
        // The outline view disposes the page before the editor part does, and Page.dispose clears
        // the site, so the second call has nothing left to do.
        if (wasDisposed) {
            return;
        }
        // The project-components lookup is skipped for a project that no longer exists.
        if (getEditor().getProject().exists()) {
            AdapterUtils.getProjectComponents(getEditor().getProject())
                    .removeProjectComponentsChangeListener(
                            projectChangeHandler);
        }
        // Removes the copy, cut, delete and paste handlers set by addKeyShortcuts and init.
        getSite().getActionBars().clearGlobalActionHandlers();

        DesignModel designModel = getModelService().getModel();
        designModel.removeChangeListener(modelToOutlineHandler);
        designModel.removeDesignSourceChangeListener(modelToOutlineHandler);
        getSelectionService()
                .removeSelectionListener(selectionToOutlineHandler);
        super.dispose();
        // Set only after every listener is removed, so an exception above leaves the page able to
        // try the disposal again.
        wasDisposed = true;
    }

    /**
     * Editor which the outline view belongs to.
     * 
     * @return Vaadin Editor part
     */
    public VaadinEditorPart getEditor() {
        // Returns null once the editor is no longer reachable elsewhere.
        return editor.get();
    }

    @Override
    public void init(IPageSite pageSite) {
        // super.init must run first so that getSite returns the page site that the designer
        // context is activated on.
        super.init(pageSite);
        // Activate shortcuts
        VisualDesignerPluginUtil.activateDesignerContext(getSite());
    }

    /**
     * Refresh the outline from tree.
     */
    public void refresh() {
        // Does nothing before the control exists or after the tree is disposed. Otherwise a fresh
        // content provider is installed, and JFace refreshes a viewer whose content provider is
        // replaced, so the whole tree is rebuilt from the current model.
        if (getTreeViewer() != null) {
            Tree tree = getTreeViewer().getTree();
            if (!tree.isDisposed()) {
                initTreeViewer();
            }
        }
    }

    @Override
    public void setActionBars(IActionBars actionBars) {
        // The editor's actions are contributed first; addKeyShortcuts then installs this page's
        // handlers and passes the action bars to the editor once more.
        super.setActionBars(actionBars);
        getEditor().setActions(actionBars);
        addKeyShortcuts();
    }

    @Override
    protected int getTreeStyle() {
        // single selection with full row selection
        return SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION;
    }

    private SelectionService<DesignComponentId> getSelectionService() {
        // Services are resolved on every call from the editor's service factory id, so these calls
        // need the editor to still be reachable.
        return ServiceFactory.getService(getServiceFactoryId(),
                SelectionService.class);
    }

    private ModelService<DesignModel> getModelService() {
        return ServiceFactory.getService(getServiceFactoryId(),
                ModelService.class);
    }

    private KeyboardActionsService getKeyboardActionsService() {
        return ServiceFactory.getService(getServiceFactoryId(),
                KeyboardActionsService.class);
    }

    private String getServiceFactoryId() {
        return getEditor().getEditor().getServiceFactoryId();
    }

    /**
     * Routes the workbench Edit menu commands and their key bindings to the four runnables while
     * this page is active.
     */
    private void addKeyShortcuts() {
        IActionBars actionBars = getSite().getActionBars();
        actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(),
                new CopyAction(copyRunnable));
        actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(),
                new CutAction(cutRunnable));
        actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(),
                new DeleteAction(deleteRunnable));
        actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(),
                new PasteAction(pasteRunnable));
        getEditor().setActions(getSite().getActionBars());
    }

    /**
     * Initializes the outline and the menu for it.
     */
    public void init() {
        // Only paste is reinstalled here; copy, cut and delete come from addKeyShortcuts when
        // action bars are set.
        IActionBars actionBars = getSite().getActionBars();

        actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(),
                new PasteAction(pasteRunnable));
        // attach again this listener after the control recreated
        attachContextMenu();

        // reinit outline
        getTreeViewer().getTree().removeAll();
        getTreeViewer().setContentProvider(new OutlineTreeContentProvider());
        initTreeViewerData();
    }

    private void attachContextMenu() {
        // Menu entries are built each time the menu opens, from the selection at that moment.
        MenuManager menuMgr = new MenuManager();
        menuMgr.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager manager) {
                // A component row gets replace (containers only), wrap, copy, cut, paste and
                // delete. The design root gets only paste, and no selection gives an empty menu.
                DesignComponentId componentId = getSelectedComponentId();
                if (componentId != null) {
                    String serviceFactoryId = getServiceFactoryId();
                    // Both replace and wrap offer the same sorted list of layout classes as
                    // choices.
                    List<String> containers = getContainers();
                    if (ModelUtil.canHaveChildren(componentId)) {
                        manager.add(new ReplaceWithAction(componentId,
                                containers, serviceFactoryId));
                    }
                    manager.add(new WrapComponentAction(componentId,
                            containers, serviceFactoryId));
                    manager.add(new Separator());
                    manager.add(new CopyAction(copyRunnable));
                    manager.add(new CutAction(cutRunnable));
                    addPasteAction(manager);
                    manager.add(new DeleteAction(deleteRunnable));
                } else if (isDesignRootSelected()) {
                    addPasteAction(manager);
                }
            }

            private void addPasteAction(IMenuManager manager) {
                // Paste is added from the clipboard callback. It is enabled only when the bytes,
                // decoded as UTF-8, form a valid HTML snippet; null content or invalid markup adds
                // a disabled paste with no runnable.
                ClipboardService service = ServiceFactory
                        .getSharedService(ClipboardService.class);
                service.getClipboardContent(new ClipBoardReadyListener() {
                    @Override
                    public void contentReady(byte[] bytesOnClipboard) {
                        boolean snippetIsValidHtml = false;
                        if (bytesOnClipboard != null) {
                            String html = new String(bytesOnClipboard,
                                    StandardCharsets.UTF_8);
                            snippetIsValidHtml = HtmlDocumentFormatter
                                    .isValidHtmlSnippet(html);
                        }
                        PasteAction action = new PasteAction(
                                snippetIsValidHtml ? pasteRunnable : null);
                        manager.add(action);
                        action.setEnabled(snippetIsValidHtml);
                    }
                });
            }
        });
        // Clears the previous entries before each menuAboutToShow, so items are not added twice.
        menuMgr.setRemoveAllWhenShown(true);

        Control control = getTreeViewer().getControl();
        Menu menu = menuMgr.createContextMenu(control);

        control.setMenu(menu);
    }

    /**
     * Get the sorted full class names of the project's layout components.
     * 
     * @return Full class names of the layout components
     */
    private List<String> getContainers() {
        // Collects the classes of the project's "Layouts" category into a new list, so sorting
        // does not touch the project's own collection.
        IProject project = getEditor().getProject();

        List<String> containers = new ArrayList<String>(AdapterUtils
                .getProjectComponents(project).getComponents()
                .getClasses("Layouts"));
        Collections.sort(containers);

        return containers;
    }

    /**
     * Get the {@link DesignComponentId} of the selected tree element. If the
     * {@code DESIGN_ROOT} is selected then {@code null} is returned.
     * 
     * @return The {@link DesignComponentId} of the selected tree element or
     *         {@code null}.
     */
    private DesignComponentId getSelectedComponentId() {
        Object selection = getFirstElement(getTreeSelection());
        // Any selected element other than DESIGN_ROOT is cast to a component id, which assumes
        // that the content provider yields only those two kinds of element.
        return selection == DESIGN_ROOT ? null : (DesignComponentId) selection;
    }

    private boolean isDesignRootSelected() {
        // Identity comparison with the shared DESIGN_ROOT marker; an empty selection gives null
        // and therefore false.
        Object selection = getFirstElement(getTreeSelection());
        if (selection == DESIGN_ROOT) {
            return true;
        }
        return false;
    }

    /**
     * Get the selection from the viewer.
     * 
     * @return Selection
     */
    private IStructuredSelection getTreeSelection() {
        // The tree viewer always returns a structured selection, which makes the cast hold.
        return (IStructuredSelection) getTreeViewer().getSelection();
    }

    /**
     * Set the viewer selection according to the body of the
     * {@link SelectionService}.
     */
    private void setTreeSelectionFromService(boolean expand) {
        setTreeSelection(getSelectionService().getSelection(), expand);
    }

    /**
     * Set the viewer selection according to the contents of the parameter.
     * 
     * @param selected
     *            The selection body, a tree node
     * @param expand
     *            Whether to expand the selected element one level
     */
    private void setTreeSelection(SelectionService.Selection selected,
            boolean expand) {
        // A null service selection clears the tree selection.
        if (selected == null) {
            setSelection(StructuredSelection.EMPTY);
        } else {
            Object element = selected.get();
            setSelection(new StructuredSelection(element));
            if (expand) {
                // Opens the selected node one level, so its direct children become visible.
                getTreeViewer().expandToLevel(element, 1);
            }
        }
    }

    /**
     * Obtain the first element of a selection. Returns {@code null} if the
     * selection is empty. This is intended for selections that allow only one
     * object at a time.
     * 
     * @param selection
     *            Non-null selection
     * @return The object, or null
     */
    private static Object getFirstElement(IStructuredSelection selection) {
        // An empty selection returns null rather than failing, which callers treat as "nothing
        // selected".
        return selection.isEmpty() ? null : selection.getFirstElement();
    }

    /**
     * Set the tree content provider and register the viewer as the selection
     * provider of the site.
     */
    private void initTreeViewer() {
        getTreeViewer().setContentProvider(new OutlineTreeContentProvider());
        // Registers the tree as the site's selection provider, so other workbench parts listening
        // to the site see the outline selection.
        getSite().setSelectionProvider(getTreeViewer());
    }

    /**
     * Set the content of the tree and the selection in that content.
     */
    private void initTreeViewerData() {
        // The input is the editor itself, from which the content provider reads the model. The
        // tree is fully expanded first, so the selection from the service can be shown and opened.
        setTreeInput(getEditor());
        getTreeViewer().expandAll();
        setTreeSelectionFromService(true);
    }

    private void setTreeInput(VaadinEditorPart input) {
        // A null editor is rejected. A disposed control is skipped without error, since a late
        // call can arrive after the page closed.
        if (input == null) {
            throw new IllegalArgumentException("Input cannot be null");
        }
        if (getControl().isDisposed()) {
            return;
        }
        getTreeViewer().setInput(input);
    }

    /**
     * Each runnable checks the matching can* method first, so an action fired with nothing to act
     * on does nothing.
     */
    private final class CopyRunnable implements Runnable {
        @Override
        public void run() {
            if (getKeyboardActionsService().canCopy()) {
                getKeyboardActionsService().copy();
            }
        }
    }

    private final class CutRunnable implements Runnable {
        @Override
        public void run() {
            if (getKeyboardActionsService().canCut()) {
                getKeyboardActionsService().cut();
            }
        }
    }

    private final class PasteRunnable implements Runnable {
        @Override
        public void run() {
            if (getKeyboardActionsService().canPaste()) {
                getKeyboardActionsService().paste();
            }
        }
    }

    private final class DeleteRunnable implements Runnable {
        @Override
        public void run() {
            if (getKeyboardActionsService().canDelete()) {
                getKeyboardActionsService().delete();
            }
        }
    }

    /**
     * Owner-drawn notes column: a note icon is drawn centred in the cell for compatibility
     * components, and other rows stay blank.
     */
    private static class CompatibilityComponentsLabelProvider
            extends OwnerDrawLabelProvider {

        @Override
        protected void paint(Event event, Object element) {
            if (isCompatibilityElement(element)) {
                Image image = ViewUtil.getV7ComponentNoteIcon();

                TreeItem item = (TreeItem) event.item;
                Rectangle bounds = item.getBounds(event.index);

                Rectangle imgBounds = image.getBounds();
                // Centres the icon. For example, a cell at x 300 that is 70 wide and 20 high, with
                // a 16x16 icon, gives a width of 35 - 8 = 27 and a height of 10 - 8 = 2, so the
                // icon is drawn at (327, y + 2).
                bounds.width /= 2;
                bounds.width -= imgBounds.width / 2;
                bounds.height /= 2;
                bounds.height -= imgBounds.height / 2;

                // When the icon is wider or taller than half the cell, the offset is zero or less
                // and the icon sits at the cell's left or top edge instead.
                int x = bounds.width > 0 ? bounds.x + bounds.width : bounds.x;
                int y = bounds.height > 0 ? bounds.y + bounds.height
                        : bounds.y;

                event.gc.drawImage(image, x, y);
            }
        }

        @Override
        protected void erase(Event event, Object element) {
            // do nothing
        }

        @Override
        protected void measure(Event event, Object element) {
            // do nothing
        }

        @Override
        public String getToolTipText(Object element) {
            if (isCompatibilityElement(element)) {
                return Messages.Outline_view_notes_column_tooltip;
            }
            return null;
        }

        /*
         * Whether the element is a compatibility component
         */
        private boolean isCompatibilityElement(Object element) {
            if (element instanceof DesignComponentId) {
                return ModelUtil
                        .isCompatibilityComponent((DesignComponentId) element);
            }
            return false;
        }
    }

    /**
     * Label provider for the tree columns.
     * <p>
     * For the name column, shows the component title and an exported component
     * icon for components that have a name.
     * <p>
     * For the class column, shows the component class icon and the simple class
     * name.
     */
    private class HierarchyOutlineLabelProvider extends ColumnLabelProvider {
        /**
         * The column index is stored by update just before super.update calls getText, getImage
         * and getForeground, so those methods answer for the cell being painted.
         */
        private static final int NAME_COLUMN_INDEX = 0;
        private static final int TYPE_COLUMN_INDEX = 1;
        int columnIndex;

        @Override
        public void update(ViewerCell cell) {
            columnIndex = cell.getColumnIndex();
            super.update(cell);
        }

        @Override
        public Image getImage(Object element) {
            if (element instanceof DesignComponentId) {
                DesignComponentId componentId = (DesignComponentId) element;
                if (columnIndex == NAME_COLUMN_INDEX) {
                    // A component with a non-empty name property shows the exported icon in the
                    // name column; unnamed components show no icon.
                    String name = (String) PropertyUtil.getPropertyValue(
                            componentId, "name");
                    if (StringUtils.isNotEmpty(name)) {
                        return ViewUtil.getExportedComponentIcon();
                    }
                } else if (columnIndex == TYPE_COLUMN_INDEX) {
                    return ViewUtil.getComponentIcon(getEditor().getProject(),
                            ModelUtil.getComponentClassName(componentId));
                }
            } else if (element == DESIGN_ROOT
                    && columnIndex == TYPE_COLUMN_INDEX) {
                return ViewUtil.getDesignComponentIcon();
            }
            return null;
        }

        @Override
        public String getText(Object element) {
            // The root row shows the design name from the viewport service in the name column and
            // a fixed label in the class column.
            if (columnIndex == NAME_COLUMN_INDEX && element == DESIGN_ROOT) {
                ViewPortService service = ServiceFactory.getService(
                        getServiceFactoryId(), ViewPortService.class);
                return service.getDesignName();
            } else if (element instanceof DesignComponentId) {
                DesignComponentId model = (DesignComponentId) element;
                if (columnIndex == NAME_COLUMN_INDEX) {
                    // Delegates to the model handler, so the label agrees with the text that
                    // handleTitleChange writes into the item.
                    return modelToOutlineHandler.getTitle(model);
                } else if (columnIndex == TYPE_COLUMN_INDEX) {
                    return ModelUtil.getComponentSimpleName(model);
                }
            } else if (element == DESIGN_ROOT
                    && columnIndex == TYPE_COLUMN_INDEX) {
                return Messages.Outline_design_name;
            }
            return null;
        }

        @Override
        public Color getForeground(Object element) {
            // Every cell of the class column, the root row included, is drawn dark gray.
            if (columnIndex == TYPE_COLUMN_INDEX) {
                return Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
            }
            return null;
        }
    }

    /**
     * Handler for changes from the model to the tree.
     */
    private class ModelToOutlineHandler
            implements DesignModelChangeListener, DesignSourceChangeListener {

        @Override
        public void onModelChanged(final DesignModelEvent event) {
            // The current selection and the title changes are computed on the calling thread; only
            // the tree updates are deferred to the UI thread.
            Selection<DesignComponentId> selection = getSelectionService()
                    .getSelection();
            final DesignComponentId selectedId = selection == null ? null
                    : selection.get();
            final SelectionChange selectionChange = ModelToOutlineHelper
                    .getSelectionChange(event, selectedId);
            Collection<DesignChangeProperty> props = ModelToOutlineHelper
                    .filterTitleChangeEvents(event);
            // The UI updates run in order: titles first, then any selection change, then a full
            // refresh.
            Display.getDefault().asyncExec(() -> {
                for (DesignChangeProperty prop : props) {
                    handleTitleChange(prop);
                }
                if (selectionChange != null) {
                    setSelection(selectedId, selectionChange.getId());
                }
                HierarchyOutlineView.this.refresh();
            });
        }

        private void setSelection(DesignComponentId selectedId,
                DesignComponentId newSelectedId) {
            // Clears the tree selection without scrolling, before the service's new selection
            // comes back through SelectionToOutlineHandler.
            getTreeViewer().setSelection(StructuredSelection.EMPTY, false);
            // if the selected id is the same, should propagate the existing
            // selection from the tree view
            if (newSelectedId != null && newSelectedId.equals(selectedId)) {
                // When the new id equals the current one, the service first receives null and then
                // the id, so the selection is propagated again.
                getSelectionService().setSelection(null, OUTLINE_ID);
            }
            getSelectionService().setSelection(
                    newSelectedId == null ? null : new Selection(newSelectedId),
                    OUTLINE_ID);
        }

        @Override
        public void onSourceChange(DesignSourceChange info) {
            // A source change has no detail this page uses, so the whole tree is rebuilt on the UI
            // thread.
            Display.getDefault().asyncExec(HierarchyOutlineView.this::refresh);
        }

        private void handleTitleChange(final DesignChangeProperty change) {
            // Updates one row in place: the item is located, its text is replaced when the title
            // differs, and its icon is set from the name carried by this change.
            DesignComponentId designComponentId = change.getComponent().getId();
            TreeItem item = getItem(designComponentId);
            if (item == null) {
                return;
            }
            String title = item.getText();
            String newTitle = getTitle(change);
            if (Objects.equals(title, newTitle)) {
                return;
            }
            item.setText(newTitle);

            // The value is taken only when this change is for the name property; a change to any
            // other property yields an empty string, which clears the icon.
            String name = getPropertyValue(change, Properties.NAME.getName());
            if (StringUtils.isNotEmpty(name)) {
                item.setImage(ViewUtil.getExportedComponentIcon());
            } else {
                item.setImage((Image) null);
            }
        }

        private TreeItem getItem(DesignComponentId designComponentId) {
            // Searches the items depth-first, starting from each top-level item; a component with
            // no created item yields null and is skipped by the caller.
            for (TreeItem treeItem : getTreeViewer().getTree().getItems()) {
                TreeItem item = getItem(designComponentId, treeItem);
                if (item != null) {
                    return item;
                }
            }
            return null;
        }

        private TreeItem getItem(DesignComponentId designComponentId,
                TreeItem root) {
            // Matches by reference (==), so only the same DesignComponentId instance stored as the
            // item's data is found.
            if (root.getData() == designComponentId) {
                return root;
            }
            for (TreeItem treeItem : root.getItems()) {
                if (treeItem.getData() == designComponentId) {
                    return treeItem;
                } else {
                    TreeItem childItem = getItem(designComponentId, treeItem);
                    if (childItem != null) {
                        return childItem;
                    }
                }
            }
            return null;
        }

        /**
         * Get new title from change event.
         * 
         * @param designChangeProperty
         *            Change event object
         * @return The title of the component in the change
         */
        private String getTitle(DesignChangeProperty designChangeProperty) {
            // Reads the title from the model through the component's id rather than from the
            // change's value.
            return getTitle(designChangeProperty.getComponent().getId());
        }

        /**
         * Get new property value from change event.
         * 
         * @param designChangeProperty
         *            Change event object
         * @param propertyName
         *            property name
         * @return The new property value of the component in the change, or an
         *         empty string if the change is for another property
         */
        private String getPropertyValue(DesignChangeProperty designChangeProperty,
                String propertyName) {
            String propertyValue = "";
            // Returns "" for a change to another property; a null new value for this property is
            // returned as null.
            if (propertyName.equals(designChangeProperty.getPropertyName())) {
                propertyValue = (String) designChangeProperty.getNewValue();
            }
            return propertyValue;
        }
        /**
         * Get the title of a component by its {@link
         * DesignComponentId}.
         * 
         * @param designComponentId
         *            The component ID whose title to get
         * @return The title
         */
        private String getTitle(
                DesignComponentId designComponentId) {
            // The value is cast to String, so a title property holding another type fails here.
            return (String) PropertyUtil.getPropertyValue(designComponentId,
                    "title");
        }
    }
    /**
     * Handler for changes from the selection service to the tree.
     */
    private class SelectionToOutlineHandler
            implements SelectionListener {

        @Override
        public void onSelectionChange(
                SelectionService.SelectionEvent event) {
            // Deferred to the UI thread and dropped when the control is disposed by then; each
            // selection opens one level of the chosen node.
            Display.getDefault().asyncExec(() -> {
                if (!getControl().isDisposed()) {
                    setTreeSelection(event.getSelection(), true);
                }
            });
        }

        @Override
        public void onSelectionAboutToChange(
                SelectionService.SelectionEvent event) {
            // Do nothing for about-to-change
        }

    }

    private class ProjectComponentsChangeHandler
            implements com.vaadin.designer2.eclipse.ProjectComponents.ProjectComponentsChangeListener, Runnable {
        @Override
        public void projectComponentsChanged(ProjectComponents.ProjectComponentsChangeEvent e) {
            // Project events may come from any thread, so the refresh is posted to the tree's
            // display; run performs it.
            getTreeViewer().getTree().getDisplay().asyncExec(this);

        }

        @Override
        public void run() {
            refresh();
        }

    }

    private class TreeListener extends SelectionAdapter {

        @Override
        public void widgetSelected(SelectionEvent event) {
            // Pushes a click into the selection service. The page's model and selection listeners
            // are detached first, so the resulting events do not reset the tree mid-click.
            TreeItem item = (TreeItem) event.item;
            DesignModel designModel = getModelService().getModel();
            designModel.removeChangeListener(modelToOutlineHandler);
            designModel.removeDesignSourceChangeListener(modelToOutlineHandler);
            SelectionService<DesignComponentId> selectionService = getSelectionService();
            selectionService.removeSelectionListener(selectionToOutlineHandler);
            try {
                if (item != null
                        && item.getData() instanceof DesignComponentId) {
                    Object itemData = item.getData();
                    DesignComponentId designComponentId = (DesignComponentId) itemData;
                    selectionService
                            .setSelection(new Selection(designComponentId),
                                    OUTLINE_ID);
                    getTreeViewer().getTree().setSelection(item);
                } else {
                    // Clicking the root or empty space is vetoed and the service's selection is
                    // shown again, without expanding anything.
                    event.doit = false;
                    setTreeSelectionFromService(false);
                }
            } finally {
                // Reattached in finally, so even a failing selection call leaves the outline
                // listening to the model and the service.
                designModel.addChangeListener(modelToOutlineHandler);
                designModel.addDesignSourceChangeListener(modelToOutlineHandler);
                selectionService.addSelectionListener(selectionToOutlineHandler);
            }
        }
    }

    /**
     * Handles column re/sizing, currently it allows to set columns width except
     * the first one and overrides the first column with the remaining area
     * (works only if the tree doesn't have horizontal scrolling)
     * <p/>
     * Columns: Icon and Name first; Class Name second; Notes icon third
     * 
     */
    private class TreeSizeListener extends ControlAdapter implements PaintListener {

        /**
         * The last width of the name column seen on first paint or set by the user; the name
         * column is never sized down to this value or below.
         */
        private int explicitColumnWidth;

        @Override
        public void controlResized(ControlEvent event) {
            final Tree tree = getTreeViewer().getTree();
            // Resizing the tree recomputes the columns; resizing the name column records the
            // user's width.
            if (event.getSource().equals(tree)) {
                resizeColumn();
            } else if (event.getSource().equals(tree.getColumn(0))) {
                // remember the width set for the Name column
                explicitColumnWidth = tree.getColumn(0).getWidth();
            }
        }

        @Override
        public void paintControl(PaintEvent event) {
            final Tree tree = getTreeViewer().getTree();
            // One-shot: the paint listener removes itself, and resizeColumn then attaches the
            // resize listeners in its finally block.
            tree.removePaintListener(this);
            // read the Name column width after the first paint
            TreeColumn firstColumn = tree.getColumn(0);
            explicitColumnWidth = firstColumn.getWidth();
            resizeColumn();
        }

        private void addResizeListener() {
            final Tree tree = getTreeViewer().getTree();
            tree.addControlListener(this);
            tree.getColumn(0).addControlListener(this);
        }

        /**
         * The tree has scrolling if its size exceeds the available horizontal
         * space or if in exceeding manually set columns width. The second
         * reason depends on actual tree size.
         * 
         * @return whether the tree has horizontal scrolling
         */
        private boolean hasScrolling() {
            final Tree tree = getTreeViewer().getTree();
            // For example, with a tree and parent both 400 wide, a name width of 165 and a class
            // width of 165, 330 <= 400 means no scrolling; the notes column is left out of the
            // sum.
            if (tree.getSize().x <= tree.getParent().getSize().x
                    && (explicitColumnWidth + tree.getColumn(1).getWidth()) <= tree
                            .getSize().x) {
                // column 2 is not taken in account
                return false;
            }
            return true;
        }

        private void removeResizeListener() {
            final Tree tree = getTreeViewer().getTree();
            tree.removeControlListener(this);
            tree.getColumn(0).removeControlListener(this);
        }

        private void resizeColumn() {
            final Tree tree = getTreeViewer().getTree();
            // The listeners are removed while widths are set, so this method's own setWidth calls
            // do not re-enter controlResized or overwrite explicitColumnWidth.
            removeResizeListener();
            try {
                TreeColumn firstColumn = tree.getColumn(0);
                if (hasScrolling()) {
                    return;
                }
                // The name column takes what is left after the default class and notes widths. For
                // example, a tree 500 wide gives 500 - 235 = 265, which replaces a remembered 165;
                // a tree 300 wide gives 65, and nothing changes.
                int columnWidthSum = DEFAULT_CLASS_COLUMN_WIDTH
                        + DEFAULT_NOTES_COLUMN_WIDTH;
                int width = tree.getSize().x - columnWidthSum;
                if (width <= explicitColumnWidth) {
                    return;
                }
                firstColumn.setWidth(width);
                // Class and notes are reset to their defaults, so the sum used for the name column
                // stays correct.
                tree.getColumn(1).setWidth(DEFAULT_CLASS_COLUMN_WIDTH);
                tree.getColumn(2).setWidth(DEFAULT_NOTES_COLUMN_WIDTH);
                tree.redraw();
            } finally {
                // Always reattached, including after the early returns above, so later resizes are
                // still tracked.
                addResizeListener();
            }
        }
    }
}
