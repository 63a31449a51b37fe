package com.vaadin.designer2.services;

import com.vaadin.designer2.services.annotations.LocalService;

/**
 * Exposes the keyboard actions available on an active design.
 */
@LocalService
public interface KeyboardActionsService extends Service {

    /**
     * @return true if the keyboard delete action will be handled by Designer.
     */
    boolean canDelete();

    /**
     * Deletes the selected component.
     */
    void delete();

    /**
     * @return true if the keyboard cut action will be handled by Designer.
     */
    boolean canCut();

    /**
     * Cuts to clipboard. If the developer plugs-in a single item selection that
     * might contain multiple selections, this action will only be called if the
     * root of that selection is selected (the action will be canceled).
     */
    void cut();

    /**
     * @return true if the keyboard copy action will be handled by Designer.
     */
    boolean canCopy();

    /**
     * Copies to clipboard the selected component. If the developer plugs-in a
     * single item selection that might contain multiple selections, this action
     * will only be called if the root of that selection is selected (the action
     * will be canceled).
     */
    void copy();

    /**
     * @return true if the keyboard paste action will be handled by Designer.
     */
    boolean canPaste();

    /**
     * Pastes a component to the selected component.
     */
    void paste();
}
