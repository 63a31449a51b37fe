/*
 * Lays out one palette item per component name in a wrapping RowLayout and rebuilds those items
 * whenever the name list is filtered. Subclasses decide how a name becomes a ComponentPaletteItem
 * through createItem. Filtering disposes and recreates every item. So mouse listeners, mouse track
 * listeners and drag settings are kept in lists on the group. They are applied to the items
 * present when registered and replayed onto each new item by addComponents.
 */
package com.vaadin.designer2.eclipse.views.palette;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A palette grid that can be filtered.
 */
@SuppressWarnings({ "rawtypes", "serial" })
abstract class AbstractPaletteGroup extends Composite {

    // Holds the arguments of one addDragSupport call so they can be applied again to items built
    // by a later filter; the transfer array is copied, so later changes to the caller's array do
    // not alter what is replayed.
    public static class DragSupportWrapper {
        private final DragSourceListener listener;
        private final int operations;
        private final Transfer[] transferTypes;

        public DragSupportWrapper(int operations, Transfer[] transferTypes, DragSourceListener listener) {
            this.operations = operations;
            this.transferTypes = new Transfer[transferTypes.length];
            System.arraycopy(transferTypes, 0, this.transferTypes, 0, transferTypes.length);
            this.listener = listener;
        }
    }

    // Full list of names given at construction; filter always starts from it, so both narrowing
    // and widening the search work.
    private List<String> componentNames;

    private final List<DragSupportWrapper> dragWrappers = new ArrayList<>();

    // Items currently shown, in the order of the names they were built from; cleared and refilled
    // by addComponents.
    private List<ComponentPaletteItem> items;

    private final List<MouseListener> mouseListeners = new ArrayList<>();

    private final List<MouseTrackListener> mouseTrackListeners = new ArrayList<>();

    private final IProject project;

    protected AbstractPaletteGroup(IProject project, Composite parent, List<String> componentNames) {
        // Horizontal layout; the -1 keeps RowLayout's default bottom margin, because the other
        // constructor applies only values of zero or more.
        this(project, SWT.HORIZONTAL, parent, componentNames, -1);
    }

    protected AbstractPaletteGroup(IProject project, int type, Composite parent, List<String> componentNames,
            int marginBottom) {
        super(parent, SWT.NONE);
        setBackground(parent.getBackground());
        this.componentNames = componentNames;
        this.project = project;

        RowLayout layout = new RowLayout(type);
        layout.pack = true;
        layout.wrap = true;

        if (marginBottom >= 0)
            layout.marginBottom = marginBottom;

        setLayout(layout);

        // Besides the normal lookup, indexOf accepts a component name and returns the position of
        // the first item whose getName equals it, or -1; objects of any other type also give -1.
        items = new LinkedList<ComponentPaletteItem>() {
            @Override
            public int indexOf(Object o) {
                if (o instanceof ComponentPaletteItem)
                    return super.indexOf(o);
                else if (o instanceof String) {
                    int i = 0;
                    for (ComponentPaletteItem item : this) {
                        if (item.getName().equals(o))
                            return i;
                        else
                            ++i;
                    }
                    return -1;
                } else
                    return -1;
            }
        };

        // createItem is called from this constructor, before any field initializers of the
        // subclass have run, so an implementation can rely only on state set up here, such as
        // getProject.
        addComponents(componentNames);
    }

    // Records the settings first so items built by later filters get them too, then attaches a
    // drag source to each current item.
    public void addDragSupport(int operations, Transfer[] transferTypes, DragSourceListener listener) {
        dragWrappers.add(new DragSupportWrapper(operations, transferTypes, listener));

        for (ComponentPaletteItem item : items) {
            addDragSupport(item, operations, transferTypes, listener);
        }
    }

    @Override
    public void addMouseListener(MouseListener listener) {
        mouseListeners.add(listener);
        for (ComponentPaletteItem item : items) {
            item.addMouseListener(listener);
        }
    }

    @Override
    public void addMouseTrackListener(MouseTrackListener listener) {
        mouseTrackListeners.add(listener);
        for (ComponentPaletteItem item : items) {
            item.addMouseTrackListener(listener);
        }
    }

    // Keeps names containing text in any letter case, so "but" keeps "com.vaadin.ui.Button". An
    // empty text keeps every name, and by StringUtils rules a null text keeps none. The items are
    // then rebuilt from scratch.
    public void filter(String text) {
        List<String> filteredNames = new LinkedList<String>(componentNames);

        for (String name : componentNames) {
            if (!StringUtils.containsIgnoreCase(name, text)) {
                // remove drops the first equal entry, and the loop visits every original name, so
                // non-matching duplicates are all removed.
                filteredNames.remove(name);
            }
        }

        addComponents(filteredNames);

        // Relayout and resize needs to happen also for components.
        layout();
        // Keeps the current width and lets computeSize pick the height the wrapped rows now need,
        // so the group grows or shrinks with the number of visible items.
        setSize(computeSize((getSize().x), SWT.DEFAULT));
    }

    public List<String> getItemsNames() {
        return componentNames;
    }

    @Override
    public void removeMouseListener(MouseListener listener) {
        // Removing it from the list too stops the listener from being added again when items are
        // rebuilt.
        mouseListeners.remove(listener);
        for (ComponentPaletteItem item : items) {
            item.removeMouseListener(listener);
        }
    }

    @Override
    public void removeMouseTrackListener(MouseTrackListener listener) {
        mouseTrackListeners.remove(listener);
        for (ComponentPaletteItem item : items) {
            item.removeMouseTrackListener(listener);
        }
    }

    protected abstract ComponentPaletteItem createItem(String name);

    protected IProject getProject() {
        return project;
    }

    private void addComponents(List<String> componentNames) {
        items.clear();

        for (Control control : getChildren()) {
            control.dispose();
        }

        for (String name : componentNames) {
            ComponentPaletteItem item = createItem(name);
            items.add(item);

            for (MouseListener listener : mouseListeners) {
                item.addMouseListener(listener);
            }
            for (MouseTrackListener listener : mouseTrackListeners) {
                item.addMouseTrackListener(listener);
            }
            for (DragSupportWrapper dragWrapper : dragWrappers) {
                addDragSupport(item, dragWrapper.operations, dragWrapper.transferTypes, dragWrapper.listener);
            }
        }

    }

    // Drag sources go on both the item composite and its inner control, so a drag can start from
    // the item's margin as well as from the label itself.
    private void addDragSupport(ComponentPaletteItem item, int operations, Transfer[] transferTypes,
            DragSourceListener listener) {
        // Add drag support to the wrapper control
        addDragSupportImpl(item, operations, transferTypes, listener);
        // Add drag support to the actual item
        addDragSupportImpl(item.getItem(), operations, transferTypes, listener);
    }

    private void addDragSupportImpl(Control control, int operations, Transfer[] transferTypes,
            DragSourceListener listener) {
        DragSource dragSource = new DragSource(control, operations);
        dragSource.setTransfer(transferTypes);
        dragSource.addDragListener(listener);
    }
}
