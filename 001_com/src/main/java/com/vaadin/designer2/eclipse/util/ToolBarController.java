package com.vaadin.designer2.eclipse.util;

import java.lang.ref.WeakReference;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Controller for adding to a toolbar defined with {@link ToolBarExtension}.
 * 
 * @see ToolBarExtension
 * @see ToolBarActionItem
 */
public class ToolBarController {
    /** Weak reference to the tool bar extension. */
    private final WeakReference<ToolBarExtension> toolBarExtension;

    /**
     * Held weakly, so the controller does not keep the extension alive. Every method first checks
     * that the extension has not been collected or disposed.
     */
    public ToolBarController(ToolBarExtension toolBarExtension) {
        this.toolBarExtension = new WeakReference<>(toolBarExtension);
    }

    /**
     * Adds fill separator to the tool bar.
     *
     * @return Newly created fill separator.
     * @see ToolBarExtension#addFill()
     */
    public ToolItem addFill() {
        ToolBarExtension extension = toolBarExtension.get();
        if (extension != null && !extension.isDisposed()) {
            return extension.addFill();
        } else {
            // Callers get null, not a tool item, once the extension is gone.
            return null;
        }
    }

    /**
     * Adds action item into tool bar.
     *
     * @param item
     *            Action item to create into the tool bar.
     * @return The given item.
     */
    public ToolBarActionItem addItem(ToolBarActionItem item) {
        // When the extension is gone the item is not created, but it is still returned.
        ToolBarExtension extension = toolBarExtension.get();
        if (extension != null && !extension.isDisposed()) {
            item.createItem(extension.getToolBar());
        }

        return item;
    }

    /**
     * Adds separator to the tool bar.
     *
     * @return The newly created tool item as a separator.
     * @see ToolBarExtension#addSeparator()
     */
    public ToolItem addSeparator() {
        ToolBarExtension extension = toolBarExtension.get();
        if (extension != null && !extension.isDisposed()) {
            return extension.addSeparator();
        } else {
            return null;
        }
    }

    /**
     * Select (and deselect others) item with given index.
     *
     * @param idx
     *            Index of the selected item.
     */
    public void selectItem(int idx) {
        ToolBarExtension extension = toolBarExtension.get();
        if (extension == null || extension.isDisposed()) {
            return;
        }

        ToolBar toolBar = extension.getToolBar();
        if (toolBar == null || toolBar.isDisposed()) {
            return;
        }

        // Applies to every item, separators included. An out-of-range idx deselects all items.
        for (int i = 0; i < toolBar.getItemCount(); ++i) {
            toolBar.getItem(i).setSelection(i == idx);
        }
    }

    protected ToolBarExtension getToolbarExtension() {
        return toolBarExtension.get();
    }

    /**
     * Interface for tool bar item creators. A handler for an added tool is
     * implemented by passing an instance of this interface to the
     * {@link #addItem(ToolBarActionItem)} method.
     */
    public interface ToolBarActionItem {
        void createItem(ToolBar toolBar);
    }
}
