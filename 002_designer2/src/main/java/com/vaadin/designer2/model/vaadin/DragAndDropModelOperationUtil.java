package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignInvalidChangeException;
import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.model.extension.Add;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.model.extension.Move;
import com.vaadin.designer2.model.extension.SetExpandedRoot;
import com.vaadin.designer2.services.model.TargetPosition;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.GridLayout;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * Util methods for the DnD feature in the palette/{@link DesignModel}.
 * <p>
 * Provides utility methods for checking if a drop is valid and applies drop
 * operations to {@link DesignModel}.
 *
 */
public class DragAndDropModelOperationUtil {

    private static final Logger LOGGER = Logger
            .getLogger(DragAndDropModelOperationUtil.class.getCanonicalName());

    private DragAndDropModelOperationUtil() {
    }

    /**
     * Checks if dropping the given component to the target is valid.
     * 
     *
     * @param draggedSource
     *            Component to be dragged (can be null)
     * @param target
     *            Component to where the drop is performed (non-null)
     * @param position
     *            Target position (Before, After or To) in dropping target.
     * @param root
     *            root of current designmodel (can be null)
     * @return {@code true} if the drop target is valid.
     */
    public static boolean isDropValid(DesignComponentId draggedSource,
            DesignComponentId target, TargetPosition position,
            DesignComponentId root) {

        // Only a TO drop can target the root, since a BEFORE or AFTER drop needs a parent the root
        // lacks. When target and root are both null, any position other than TO is rejected here,
        // before the empty-root case.
        if (target == root && position != TargetPosition.TO) {
            return false;
        } else if (target == null && root == null) {
            // Dropping new component on empty root
            return true;
        }
        // The parent is the container that would receive the component. For TO on a container it
        // is the target itself; otherwise the component lands next to the target, in the target's
        // parent.
        DesignComponentId parent = null;
        if (target != null) {
            if (position == TargetPosition.TO
                    && ModelUtil.canHaveChildren(target)) {
                // If the drop position is INTO the component and it can have
                // children, then the target is the parent
                parent = target;
            } else {
                parent = ModelUtil.getParent(target);
            }
        }

        // A null target with a non-null root, or a target without a parent, has nowhere to insert.
        if (parent == null) {
            return false;
        }

        // A null draggedSource means a new palette component, so only the parent's capacity
        // matters.
        if (draggedSource != null) {
            // Dropping a component onto itself or into one of its own descendants would make it
            // its own ancestor.
            if (draggedSource.equals(target)
                    || isInsideItself(draggedSource, parent)) {
                return false;
            }

            DesignComponentId parentOfSource = ModelUtil
                    .getParent(draggedSource);
            // A move within the same parent leaves its child count unchanged, so the capacity
            // check is skipped. GridLayoutSource ignores the index on add, so reordering inside a
            // grid would have no effect.
            if (parent.equals(parentOfSource)) {
                // No need to check for canAddMoreChildren if we're moving
                // within the same parent

                // Moving within the same GridLayout or AbsoluteLayout is not
                // allowed
                boolean isParentGridLayoutOrAbsoluteLayout = ModelUtil
                        .getComponentClassName(parent)
                        .equals(GridLayout.class.getName())
                        || ModelUtil.getComponentClassName(parent)
                                .equals(AbsoluteLayout.class.getName());
                return !isParentGridLayoutOrAbsoluteLayout;
            }
        }
        // Reached for new components and for moves into a different parent.
        return ModelUtil.canAddMoreChildren(parent);
    }

    /**
     * Walks from parent up to the root and returns true when draggedSource is parent or any
     * ancestor of it. Recursion depth equals the nesting depth.
     */
    private static boolean isInsideItself(DesignComponentId draggedSource,
            DesignComponentId parent) {
        if (parent == null) {
            return false;
        }
        final DesignComponentId parentsParent = ModelUtil.getParent(parent);
        return parent.equals(draggedSource)
                || isInsideItself(draggedSource, parentsParent);
    }

    /**
     * Drop a new component from the palette to the current drop target.
     * 
     * @param snippet
     *            HTML with definition of new component
     * @param target
     *            Component to where the drop is performed (non-null)
     * @param position
     *            Target position (Before, After or To) in dropping target.
     * @param serviceFactoryId
     *            serviceFactory id
     * @param model
     *            model to handle new component dropping
     */
    public static void dropNewComponent(String snippet,
            DesignComponentId target, TargetPosition position,
            String serviceFactoryId, DesignModel model) {
        // These are read once from the current tree. For a target at index 2, BEFORE inserts at 2
        // and AFTER inserts at 3. For the root, targetParent is null, so BEFORE or AFTER would
        // make dropToTarget throw.
        DesignComponentId targetParent = ModelUtil.getParent(target);
        int targetIndexInParent = ModelUtil.getIndexInParent(target);

        switch (position) {
        case BEFORE:
            // place before target
            int beforeIndex = targetIndexInParent;
            dropToTarget(snippet, targetParent, beforeIndex, serviceFactoryId,
                    model);
            break;
        case AFTER:
            // place after target
            int afterIndex = targetIndexInParent + 1;
            dropToTarget(snippet, targetParent, afterIndex, serviceFactoryId,
                    model);
            break;
        case TO:
            // Index -1 appends at the end. A full target without a parent drops nothing and gives
            // no signal.
            if (ModelUtil.canAddMoreChildren(target)) {
                // If this is valid (ie. not maxlength', add dropped
                // component as child of target to the end
                dropToTarget(snippet, target, -1, serviceFactoryId, model);
            } else if (targetParent != null) {
                // Size-limited, so if there is a reasonable parent,
                // place after the target
                dropToTarget(snippet, targetParent, targetIndexInParent + 1,
                        serviceFactoryId, model);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Drop an existing component in the model to the current drop target.
     * 
     * @param dragComponent
     *            dragged component (not-null)
     * @param target
     *            Component to where the drop is performed (non-null)
     * @param position
     *            Target position (Before, After or To) in dropping target.
     * @param model
     *            model to handle existing component dropping
     */
    public static void dropExistingComponent(DesignComponentId dragComponent,
            DesignComponentId target, TargetPosition position,
            DesignModel model) {
        // The indices are taken before the move, from the tree as it is now. For TO these values
        // are only used in the size-limited fallback.
        DesignComponentId targetParent = ModelUtil.getParent(target);
        int targetIndexInParent = ModelUtil.getIndexInParent(target);
        try {
            switch (position) {
            case BEFORE:
                // place before target
                int beforeIndex = targetIndexInParent;
                Move.invoke(model, dragComponent, targetParent, beforeIndex);
                break;
            case AFTER:
                // place after target
                int afterIndex = targetIndexInParent + 1;
                Move.invoke(model, dragComponent, targetParent, afterIndex);
                break;
            case TO:
                if (ModelUtil.canAddMoreChildren(target)) {
                    // If this is valid (ie. not maxlength', add dropped
                    // component as child of target to the end
                    Move.invoke(model, dragComponent, target);
                } else if (targetParent != null) {
                    // Size-limited, so if there is a reasonable parent,
                    // place after the target
                    Move.invoke(model, dragComponent, targetParent,
                            targetIndexInParent + 1);
                }
                break;
            default:
                break;
            }
        } catch (DesignInvalidChangeException e) {
            // Rejected changes are only logged, so the caller cannot tell whether the drop
            // happened.
            LOGGER.log(Level.SEVERE, "Failed to drop", e);
        }
    }

    /**
     * Drop a new component from the palette to the empty expanded root.
     * 
     * @param snippet
     *            HTML with definition of new component
     * @param model
     *            model to handle new root component dropping.
     * @param serviceFactoryId
     *            serviceFactory id
     */
    public static void dropNewComponentOnEmptyRoot(String snippet,
            DesignModel model, String serviceFactoryId) {
        // The snippet is parsed only to learn its root's class name. The model receives the raw
        // snippet text.
        try {
            final VaadinDesignModelSource source = new VaadinDesignModelSource(
                    serviceFactoryId,
                    IOUtils.toInputStream(snippet, StandardCharsets.UTF_8),
                    false);
            SetExpandedRoot.invoke(model,
                    source.getRoot().getClassName(),
                    snippet);
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE,
                    "Impossible to create a root component while perform drop"
                            + " operation",
                    e);
        }
    }

    /**
     * Requires a non-null parent. A snippet that HtmlDocumentFormatter rejects is silently
     * ignored, and parse or model failures are logged at INFO only.
     */
    private static void dropToTarget(String rootHtml,
            DesignComponentId parentId, int targetIndex, String serviceFactoryId,
            DesignModel model) {

        if (parentId == null) {
            throw new IllegalArgumentException("parent cannot be null");
        }

        if (HtmlDocumentFormatter.isValidHtmlSnippet(rootHtml)) {
            try (InputStream design = IOUtils.toInputStream(rootHtml,
                    StandardCharsets.UTF_8)) {
                final VaadinDesignModelSource source = new VaadinDesignModelSource(
                        serviceFactoryId, design, false);
                Add.invoke(model,
                        source.getRoot()
                                .getClassName(),
                        rootHtml, parentId, targetIndex);
            } catch (IOException | DesignInvalidChangeException e) {
                LOGGER.log(Level.INFO, "Failed to drop", e);
            }
        }
    }

}
