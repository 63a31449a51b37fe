/*
 * Presents palette components as a JFace tree. The ComponentClassGroups input is the root, palette
 * group names with at least one class are its children, and class names are the leaves. A
 * PatternFilter narrows the tree to typed text, and the label provider shows short class names
 * with component icons. Drag and double-click act on the first selected element. A drag publishes
 * the template snippet for the editor's service factory through a text transfer and the shared
 * HTML5 drag service, and it is vetoed when the selection is a group name.
 */
package com.vaadin.designer2.eclipse.views.palette;

import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.eclipse.views.utils.ViewUtil;
import com.vaadin.designer2.server.ComponentClassGroups;
import com.vaadin.designer2.server.PaletteGroups;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.currenthtml5drag.CurrentHtml5DragService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ClassUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PatternFilter;

public class PaletteTreeViewer implements PaletteViewer {


    /**
     * Tells kinds of element apart by identity with the stored input and by membership in
     * PALETTE_GROUP_NAMES; any other object is treated as a leaf.
     */
    private ITreeContentProvider contentProvider = new ITreeContentProvider() {

        // Set by inputChanged. A null new input leaves the previous value in place.
        private ComponentClassGroups input;

        @Override
        public void dispose() {
            // nop
        }

        @Override
        public Object[] getChildren(Object element) {
            // Compared by identity, so only the exact object passed to setInput counts as the
            // root. Group names whose own getChildren is empty are skipped. Example: a group with
            // no classes gets no node.
            if (element == input) {
                List<String> groups = new ArrayList<String>(
                        PaletteGroups.PALETTE_GROUP_NAMES.length);

                for (String group : PaletteGroups.PALETTE_GROUP_NAMES) {
                    if (getChildren(group).length != 0) {
                        groups.add(group);
                    }
                }

                return groups.toArray(new Object[groups.size()]);
            } else if (ArrayUtils.contains(PaletteGroups.PALETTE_GROUP_NAMES,
                    element)) {
                // A group name maps to its class names in the order the input returns them.
                return input.getClasses((String) element).toArray();
            } else {
                return new Object[0];
            }
        }

        @Override
        public Object[] getElements(Object element) {
            return getChildren(element);
        }

        // No parent links are kept; the tree is only walked downward from the input.
        @Override
        public Object getParent(Object element) {
            return null;
        }

        // Returns true for a group name even when it has no classes, but such groups never appear
        // as nodes because the root's getChildren leaves them out.
        @Override
        public boolean hasChildren(Object element) {
            if (element == input) {
                return true;
            } else if (ArrayUtils.contains(PaletteGroups.PALETTE_GROUP_NAMES,
                    element)) {
                return true;
            } else {
                return false;
            }
        }

        // Rejects any non-null input that is not a ComponentClassGroups with a RuntimeException.
        @Override
        public void inputChanged(Viewer viewer, Object oldInput,
                Object newInput) {
            if (newInput != null) {
                if (newInput instanceof ComponentClassGroups) {
                    input = (ComponentClassGroups) newInput;
                } else {
                    throw new RuntimeException(
                            "Wrong input type. Should be of type ComponentClassGroups.");
                }
            }
        }
    };

    private ComponentActionDelegate delegate;

    /**
     * Group names show their plain text and no image. Class names show the project's component
     * icon and the short class name, e.g. "a.b.Button" is shown as "Button".
     */
    private LabelProvider labelProvider = new LabelProvider() {
        @Override
        public Image getImage(Object element) {
            if (ArrayUtils.contains(PaletteGroups.PALETTE_GROUP_NAMES,
                    element)) {
                return null;
            } else {

                String className = (String) element;
                return ViewUtil.getComponentIcon(project, className);
            }
        }

        @Override
        public String getText(Object element) {
            if (ArrayUtils.contains(PaletteGroups.PALETTE_GROUP_NAMES,
                    element)) {
                return super.getText(element);
            } else {
                return ClassUtils.getShortClassName((String) element);
            }
        }

    };

    /**
     * Uses the first selected element's string as the class name, and does nothing on an empty
     * selection or without a delegate.
     */
    private MouseListener mouseListener = new MouseAdapter() {
        @Override
        public void mouseDoubleClick(MouseEvent e) {
            if (delegate != null) {
                IStructuredSelection selection = (IStructuredSelection) treeViewer
                        .getSelection();
                if (!selection.isEmpty()) {
                    String className = selection.getFirstElement().toString();
                    delegate.addComponent(className);
                }
            }
        }
    };

    private final PatternFilter patternFilter;
    private final IProject project;

    private TreeViewer treeViewer;

    public PaletteTreeViewer(IProject project, Composite parent,
            final ComponentPalette componentPaletteOwner) {
        this.project = project;
        // With a leading wildcard the typed text may match anywhere in a label. Example: "utt"
        // keeps "Button".
        patternFilter = new PatternFilter();
        patternFilter.setIncludeLeadingWildcard(true);
        treeViewer = new TreeViewer(parent, SWT.TRANSPARENT);
        treeViewer.getTree()
                .setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        treeViewer.addFilter(patternFilter);
        treeViewer.setContentProvider(contentProvider);
        treeViewer.setLabelProvider(labelProvider);

        final TextTransfer tf = TextTransfer.getInstance();
        final int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
        // Offers a text transfer carrying the snippet and a LocalSelectionTransfer carrying the
        // viewer selection.
        treeViewer.addDragSupport(operations, new Transfer[] { tf,
                LocalSelectionTransfer.getTransfer() }, new DragSourceAdapter() {
                    @Override
                    public void dragSetData(DragSourceEvent event) {
                        super.dragSetData(event);
                        // For a component, this puts the selection on the local transfer, sets the
                        // snippet as the data and reports a copy. A group name sets doit false so
                        // no data is produced.
                        if (isDragSourceValid(event)) {
                            IStructuredSelection selection = (IStructuredSelection) treeViewer
                                    .getSelection();
                            LocalSelectionTransfer.getTransfer().setSelection(selection);
                            String className = selection.getFirstElement().toString();
                            String serviceFactoryId = componentPaletteOwner.getEditor()
                                            .getEditor().getServiceFactoryId();
                            event.data = VisualDesignerPluginUtil.getComponentTemplateSnippet(
                                    serviceFactoryId, className);
                            event.detail = DND.DROP_COPY;
                        } else {
                            event.doit = false;
                        }
                    }

                    @Override
                    public void dragStart(DragSourceEvent event) {
                        super.dragStart(event);
                        // Repeats the validity check. For a component it publishes the snippet to
                        // the shared drag service and uses the icon as the drag image; for a group
                        // name doit false vetoes the drag.
                        if (isDragSourceValid(event)) {
                            IStructuredSelection selection = (IStructuredSelection) treeViewer
                                    .getSelection();
                            LocalSelectionTransfer.getTransfer().setSelection(selection);
                            String className = selection.getFirstElement().toString();
                            String serviceFactoryId = componentPaletteOwner.getEditor()
                                            .getEditor().getServiceFactoryId();
                            String snippet = VisualDesignerPluginUtil
                                    .getComponentTemplateSnippet(serviceFactoryId, className);
                            CurrentHtml5DragService dragService = ServiceFactory
                                    .getSharedService(CurrentHtml5DragService.class);
                            dragService.setCurrentHTML5DraggedComponent(snippet);
                            event.image = ViewUtil.getComponentIcon(project, className);
                        } else {
                            event.doit = false;
                        }
                    }

                    // GroupNames can't be dragged
                    private boolean isDragSourceValid(DragSourceEvent event) {
                        // Only the first selected element is examined, so a multi-selection is
                        // judged, and dragged, by its first item.
                        IStructuredSelection selection = (IStructuredSelection) treeViewer
                                .getSelection();
                        Object firstElement = selection.getFirstElement();
                        return !ArrayUtils
                                .contains(PaletteGroups.PALETTE_GROUP_NAMES, firstElement);
                    }
                });
        // The double-click listener is attached to the SWT tree and reads the viewer selection
        // when it fires.
        treeViewer.getTree().addMouseListener(mouseListener);
    }

    /**
     * refresh reapplies the updated pattern, and expandAll keeps the matches inside groups
     * visible.
     */
    @Override
    public void filter(String text) {
        patternFilter.setPattern(text);
        treeViewer.refresh();
        treeViewer.expandAll();
    }

    /**
     * Returns the viewer input, which is null before setComponents.
     */
    @Override
    public ComponentClassGroups getComponents() {
        return (ComponentClassGroups) treeViewer.getInput();
    }

    @Override
    public Control getControl() {
        return treeViewer.getControl();
    }

    /**
     * setInput triggers inputChanged, so the content provider stores these groups before the tree
     * asks for children. expandAll then shows every class.
     */
    @Override
    public void setComponents(ComponentClassGroups componentClassGroups) {
        treeViewer.setInput(componentClassGroups);
        treeViewer.expandAll();
    }

    @Override
    public void setDelegate(ComponentActionDelegate delegate) {
        this.delegate = delegate;
    }
}
