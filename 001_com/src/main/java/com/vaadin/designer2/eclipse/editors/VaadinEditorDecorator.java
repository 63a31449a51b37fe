package com.vaadin.designer2.eclipse.editors;

import com.vaadin.designer2.eclipse.VisualDesignerPlugin;
import com.vaadin.designer2.eclipse.preferences.DesignerVersion;
import com.vaadin.designer2.eclipse.preferences.VisualDesignerPreferences;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer2.eclipse.views.utils.ViewUtil;
import com.vaadin.designer2.model.vaadin.HtmlSourceValidationResult;
import com.vaadin.designer2.model.vaadin.VaadinModelUtil;
import com.vaadin.designer2.services.DesignDetector;
import com.vaadin.designer2.services.VaadinVersion;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.ide.IDE;

/**
 * VaadinEditorDecorator provides visual decoration in Project Explorer, displaying invalid design mark
 * as well as Designer icon if neceessary.
 *
 */
@SuppressWarnings("restriction")
public class VaadinEditorDecorator extends LabelProvider implements ILabelDecorator {

    private static final Logger LOGGER = Logger.getLogger(VaadinEditorDecorator.class.getName());

    private Image designerIcon;

    private Image invalidDesignerIcon;

    @Override
    public Image decorateImage(Image image, Object element) {
        if(element instanceof IFile) {
            IFile file = (IFile) element;
            if(markedByDesigner2(file)) {
                // Only files whose default editor is Designer 2 are decorated. Such files always
                // show the designer icon instead of the incoming image, adorned with an error
                // overlay when the contents are invalid.
                return decorateService(file, id -> doValidationDecoration(id, file, getDesignerIcon()));
            }
        }
        return image;
    }

    private Image getDesignerIcon() {
        // Loaded lazily on first use, then reused for every later decoration by this decorator
        // instance.
        if(designerIcon == null) {
            designerIcon = ViewUtil.getIcon("", "icon-designer.png");
        }
        return designerIcon;
    }

    private static boolean markedByDesigner2(IFile file) {
        IEditorDescriptor defaultEditor = IDE.getDefaultEditor(file);
        // A file with no default editor gives a null id, which never equals the editor id, so the
        // file counts as unmarked.
        String id = defaultEditor == null ? null : defaultEditor.getId();
        return "com.vaadin.designer2.eclipse.editors.VaadinEditor".equals(id);
    }

    /**
     * Applies the function to the id of a service factory that is registered for the file only during the call.
     */
    private static <T> T decorateService(IFile file, Function<String, T> func) {
        DesignServiceFactoryProvider serviceFactoryProvider = new DesignServiceFactoryProvider(file);
        try {
            // The factory exists only for the duration of this call; the finally block unregisters
            // it even when registration or the function throws.
            serviceFactoryProvider.registerServiceFactory();
            String serviceFactoryId = serviceFactoryProvider.getServiceFactoryId();
            return func.apply(serviceFactoryId);
        } finally {
            serviceFactoryProvider.unregisterServiceFactory();
        }
    }

    /**
     * Validate the file's contents, mark it accordingly and, if it is invalid, decorate it with invalid adornment.
     */
    private Image doValidationDecoration(String id, IFile file, Image image) {
        // try-with-resources closes the content stream whether validation succeeds, fails or
        // throws.
        try(InputStream stream = file.getContents()) {
            HtmlSourceValidationResult validation = VaadinModelUtil.validateHtmlSource(id, stream);
            if(!validation.isValid()) {
                // Boolean.FALSE in the session property marks the file invalid. Session properties
                // are kept in memory only, not across workbench restarts.
                markFileAsInvalidDesign(file);
                return addInvalidAdornment(image);
            } else {
                // Setting the property to null removes it, so a file that becomes valid again
                // loses its earlier invalid mark.
                removeMarkAsInvalidDesign(file);
                return image;
            }
        } catch(IOException | CoreException x) {
            // On a read failure the designer icon is returned without an overlay, and any previous
            // mark is left as it was.
            LOGGER.log(Level.WARNING, "Exception thrown when pre-validating a design", x);
            return image;
        }
    }

    private void removeMarkAsInvalidDesign(IFile file) throws CoreException {
        file.setSessionProperty(VisualDesignerPlugin.VALIDATION_MARK_QN, null);
    }

    /**
     * Add an invalid design adornment over the original image
     */
    private Image addInvalidAdornment(Image image) {
        if(invalidDesignerIcon == null) {
            Rectangle bounds = image.getBounds();
            // The composite takes the original image's bounds, so the adorned icon keeps the size of
            // the icon it replaces.
            InvalidDesignIconAdorner adorner = new InvalidDesignIconAdorner(image.getImageData(), bounds.width, bounds.height);
            invalidDesignerIcon = adorner.createImage();
        }
        return invalidDesignerIcon;
    }

    @Override
    public void dispose() {
        if(invalidDesignerIcon != null) {
            invalidDesignerIcon.dispose();
            invalidDesignerIcon = null;
        }
        super.dispose();
    }

    private void markFileAsInvalidDesign(IFile file) throws CoreException {
        file.setSessionProperty(VisualDesignerPlugin.VALIDATION_MARK_QN, Boolean.FALSE);
    }

    @Override
    public String decorateText(String text, Object element) {
        if(element instanceof IFile) {
            IFile file = (IFile) element;
            // Used only for its side effect of assigning the default editor; the label text is
            // always returned unchanged.
            assignUnmarkedDesignFilesWithVaadinEditor(file);
        }
        return text;
    }

    /**
     * If given file is a design file and is from Vaadin project, then assign that file with VaadinEditor matching
     * Vaadin major version.
     * Workbench will update editor icon and will know what editor to use on double click.
     *
     * @param file the file to check and maybe decorate
     */
    private void assignUnmarkedDesignFilesWithVaadinEditor(IFile file) {
        if(isDesignFile(file)) {
            if(handledByDesigner2(file.getProject())) {
                // Once this is set, markedByDesigner2 returns true for the file, so decorateImage
                // starts validating and decorating it.
                IDE.setDefaultEditor(file, DesignerVersion.DESIGNER2.getEditorId());
            }
        }
    }

    /**
     * Returns true if given file is an html file whose contents are detected as a design.
     */
    private static boolean isDesignFile(IFile file) {
        // getFileExtension returns null for a file without an extension; equalsIgnoreCase(null) is
        // false, so such files are rejected here.
        if(!"html".equalsIgnoreCase(file.getFileExtension())) {
            return false;
        }

        try {
            // The file's charset is passed so detection decodes the contents with the file's own
            // encoding.
            return DesignDetector.isDesign(file.getContents(), file.getCharset());
        } catch(IOException | CoreException e) {
            // A failed read is treated as "not a design", so the default editor is not changed.
            LOGGER.log(Level.WARNING, "Checking design contents failed", e);
            return false;
        }
    }

    private static boolean handledByDesigner2(IProject project) {
        return getEditorFor(project).getEditorId().equals(DesignerVersion.DESIGNER2.getEditorId());
    }

    private static DesignerVersion getEditorFor(IProject project) {
        VaadinVersion vaadinVersion = VisualDesignerPluginUtil.getProjectVaadinVersion(project);
        if(vaadinVersion == null) {
            return getDefaultEditor(project); // not a vaadin project; try to fall back to default
        }
        // Vaadin 8 or newer always maps to Designer 2. Older versions use Designer 1 only when it
        // is available; for example, major 7 without Designer 1 still gets DESIGNER2.
        if(vaadinVersion.getMajorVersion() >= 8 || !DesignerVersion.DESIGNER1.isAvailable()) {
            return DesignerVersion.DESIGNER2;
        } else {
            return DesignerVersion.DESIGNER1;
        }
    }

    private static DesignerVersion getDefaultEditor(IProject project) {
        VisualDesignerPreferences preferences = VisualDesignerPreferences.get();
        String designer = preferences.getDefaultDesigner(project);
        DesignerVersion version = DesignerVersion.getVersion(designer);
        // A preferred designer that is not available falls back to LATEST.
        return version.isAvailable() ? version : DesignerVersion.LATEST; // Fall back to latest, if default is not available
    }

    /**
     * Define image that can add ErrorMark adornment over the original image.
     *
     */
    private static class InvalidDesignIconAdorner extends CompositeImageDescriptor {

        private final ImageData imageData;
        private final Point size;

        public InvalidDesignIconAdorner(ImageData imageData, int width, int height) {
            this.imageData = imageData;
            this.size = new Point(width, height);
        }

        @Override
        protected void drawCompositeImage(int width, int height) {
            // Draw order matters: the original image goes first and the error overlay is painted
            // on top of it, both anchored at the top-left corner.
            drawImage(imageData, 0, 0);
            drawImage(JavaPluginImages.DESC_OVR_ERROR.getImageData(), 0, 0);
        }

        @Override
        protected Point getSize() {
            return size;
        }
    }

}
