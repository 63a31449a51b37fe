package com.vaadin.designer2.eclipse.views.utils;

import com.vaadin.designer2.eclipse.VisualDesignerPlugin;
import com.vaadin.designer2.eclipse.internal.ComponentHierarchyUtils;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.ui.Component;
import com.vaadin.ui.declarative.Design;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Static helpers for icons, colours and text fields in the views. Images loaded or drawn here are
 * put in the plugin's image registry, which then owns them.
 */
public class ViewUtil {
    public static final String COMPONENT_ICON_PREFIX = "components";
    public static final String PROPERTIES_PREFIX = "properties";
    public static final String TOOL_ICON_PREFIX = "tool";
    private static final String COM_VAADIN_UI_COMPONENT = Component.class
            .getCanonicalName();
    private static final String COM_VAADIN_UI_DESIGN = Design.class
            .getCanonicalName();
    private static final String EXPORTED_ICON = "exported";

    /**
     * Returns the icon defined for the given class name. If there is none, a
     * specific icon is returned for a {@link Design}, otherwise the default
     * component icon.
     *
     * @param project
     * @param className
     * @return
     */
    public static Image getComponentIcon(IProject project,
                                         String className) {
        // Lookup order: an icon named after the exact class, then the Design icon, then the
        // generic Component icon.
        Image image = getComponentIcon(className);
        if (null == image) {
            if (ComponentHierarchyUtils.isDesign(project, className)) {
                /*
                 * Specific icon for design files. Maybe we should attempt to
                 * read the first line comment field containing the actual class
                 * name - it would perhaps indicate stronger that every design
                 * ist not only a design but also an arbitrary Component.
                 */
                image = getDesignComponentIcon();
            } else {
                /*
                 * Default icon, used when no special look is defined for this
                 * class:
                 */
                image = getProjectComponentIcon();
            }
        }
        return image;
    }

    public static Image getV7ComponentNoteIcon() {
        return getToolIcon("info");
    }

    /**
     * @return Special icon that is returned for {@link Design Design's}.
     */
    public static Image getDesignComponentIcon() {
        return getComponentIcon(COM_VAADIN_UI_DESIGN);
    }

    public static Image getExportedComponentIcon() {
        return getComponentIcon(EXPORTED_ICON);
    }

    /**
     * Loads icon and Image from icon file out of the plugin or returns it from
     * image registry.
     *
     * @param prefix
     * @param name
     * @return
     */
    public static Image getIcon(String prefix, String name) {
        ImageRegistry imageRegistry = VisualDesignerPlugin.getInstance()
                .getImageRegistry();
        // check if img is cached
        String key = prefix + '-' + name;
        Image image = imageRegistry.get(key);
        if (null == image) {
            // load image and put it in registry
            String resourceFolder = "com/vaadin/designer2/icons/" + prefix;

            // If no file matches, null is returned and nothing is cached, so the next call
            // searches again.
            File iconFile = getResourceFile(name, resourceFolder);

            if (iconFile != null) {
                try {
                    ImageDescriptor descriptor = ImageDescriptor
                            .createFromURL((iconFile).toURI().toURL());
                    image = descriptor.createImage(false);
                    // fix transparency issue
                    if (image != null && image.getImageData().getTransparencyType() == SWT.TRANSPARENCY_PIXEL) {
                        image = fixTransparencyToAlpha(image);
                    }

                    if (null != image) {
                        imageRegistry.put(key, image);
                    }
                } catch (MalformedURLException e) {
                    // A bad URL yields null instead of an exception, and nothing is cached.
                    return null;
                }
            }
        }
        return image;
    }

    /**
     * Returns the first file whose name equals the given name exactly, or null if none does.
     */
    public static File getResourceFile(String name, String resourceFolder) {
        Collection<File> listFiles = VisualDesignerPluginUtil
                .getFiles(resourceFolder);
        File file = null;
        for (File f : listFiles) {
            if (f.getName().equals(name)) {
                file = f;
                break;
            }
        }
        return file;
    }

    /**
     * Pixels with the transparent colour get alpha 0 and all others 255. The result is a new Image
     * built from the changed data.
     */
    private static Image fixTransparencyToAlpha(Image image) {
        ImageData imageData = image.getImageData();
        for (int x = 0; x < imageData.width; x++) {
            for (int y = 0; y < imageData.height; y++) {
                if (imageData.getPixel(x, y) == imageData.transparentPixel) { // is
                    // transparent
                    // mask
                    imageData.setAlpha(x, y, 0); // == transparency area in
                    // alpha mask
                } else { // everything else is opaque
                    imageData.setAlpha(x, y, 255); // == non transparency area
                    // in alpha mask
                }
            }
        }
        imageData.transparentPixel = -1; // remove transparent pixel mask, since
        // not needed anymore
        return new Image(image.getDevice(), imageData);
    }

    /**
     * Loads icons for the propertiesLabelProvider
     *
     * @param name
     * @return
     */
    public static Image getPropertiesIcon(String name) {
        return ViewUtil.getIcon(PROPERTIES_PREFIX, name + ".png");
    }

    /**
     * Creates an image with one color in it for color picker button
     *
     * @param color
     * @return
     */
    public static Image getSingleColorImage(Color color) {
        // The key encodes the colour, e.g. red (255,0,0) gives "backgroundImage-R255G0B0", so each
        // colour is drawn only once.
        String name = "backgroundImage-R" + color.getRed() + "G"
                + color.getGreen() + "B" + color.getBlue();

        ImageRegistry imageRegistry = VisualDesignerPlugin.getInstance()
                .getImageRegistry();

        Image image = imageRegistry.get(name);

        if (image != null) {
            return image;
        }

        // Must run on the UI thread, the only thread where Display.getCurrent() returns a display.
        image = new Image(Display.getCurrent(), 20, 20);

        GC gc = new GC(image);
        gc.setBackground(color);
        gc.fillRectangle(image.getBounds());
        // Only the GC is released here; the image stays owned by the registry.
        gc.dispose();

        imageRegistry.put(name, image);

        return image;
    }

    /**
     * Loads tool icons.
     *
     * @param name
     *            Name of the file
     */
    public static Image getToolIcon(String name) {
        return getIcon(TOOL_ICON_PREFIX, name + ".png");
    }

    /**
     * Loads icons for the components out of plugin
     *
     * @param className
     *            fully qualified name
     * @return
     */
    private static Image getComponentIcon(String className) {
        return getIcon(COMPONENT_ICON_PREFIX, className + ".png");
    }

    /**
     * Loads default component icon; should also be a plugin path to image
     *
     * @return
     */
    private static Image getProjectComponentIcon() {
        return getComponentIcon(COM_VAADIN_UI_COMPONENT);
    }

    /**
     * Adds the possibility to select the content of the text field once focus
     * is gained via mouse and/or keyboard.
     * <p>
     * With mouse it checks if focus has been gained previously: if not: select
     * all in mouseUpListener else: the user is positioning the cursor and
     * should not be influenced by a full selection
     *
     * @param text
     *            the text field where this functionality is needed
     */
    public static void addSelectOnFocusToText(final Text text) {
        // A click that gives the field focus selects all of its text, while a click in a field
        // that already has focus just places the cursor. hasFocus is set later through asyncExec,
        // so a MouseDown delivered before that runnable still reads false.
        Listener listener = new Listener() {

            boolean hasFocus = false;
            private boolean hadFocusOnMousedown = false;

            @Override
            public void handleEvent(final Event e) {
                switch (e.type) {
                case SWT.FocusIn:
                    Text t = (Text) e.widget;
                    t.selectAll();
                    t.getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            hasFocus = true;
                        }
                    });
                    break;
                case SWT.FocusOut:
                    hasFocus = false;
                    ((Text) e.widget).clearSelection();
                    break;
                case SWT.MouseDown:
                    hadFocusOnMousedown = hasFocus;
                    break;
                case SWT.MouseUp:
                    Text t1 = (Text) e.widget;
                    // Select-all is skipped if the user dragged out a selection or the field
                    // already had focus at mouse down.
                    if (t1.getSelectionCount() == 0 && !hadFocusOnMousedown) {
                        // select all on mouseup
                        ((Text) e.widget).selectAll();
                    }
                    break;
                default:
                    // Only the four event types registered below can reach this listener.
                    throw new RuntimeException("Unexpected case branch");
                }
            }
        };
        text.addListener(SWT.FocusIn, listener);
        text.addListener(SWT.FocusOut, listener);
        text.addListener(SWT.MouseDown, listener);
        text.addListener(SWT.MouseUp, listener);
    }

    /**
     * Takes the color of the parent background and calculates a brighter/darker
     * one.
     *
     * @param parentBackground
     *            Color of parent
     * @param adjustment
     *            Depth-Adjustment for specific function
     * @return Adjusted background color according to {@link Display}
     */
    public static Color getBackgroundColor(Color parentBackground,
                                           float adjustment) {
        int[] rgb = new int[] { parentBackground.getRed(),
                parentBackground.getGreen(), parentBackground.getBlue() };
        int maxValue = ViewUtil.getColorMaxValue(parentBackground);

        // set a lighter grey
        if (maxValue == 0) {
            // Black cannot be scaled, and its max of 0 would divide by zero, so a grey with the
            // adjustment in every channel is used instead. The adjustment must then lie in 0..255.
            return new Color(Display.getCurrent(), (int) adjustment,
                    (int) adjustment, (int) adjustment);
        }

        float coefficient;

        // Bright colours are darkened and darker ones brightened by one common factor. E.g. max
        // 200 with adjustment 20 gives 1 - 20/200 = 0.9, so (200,100,50) becomes (180,90,45).
        if (maxValue > 127) {
            coefficient = 1f - adjustment / maxValue;
        } else {
            // The result is not clamped, so the adjustment must keep every channel within 0..255,
            // which the Color constructor requires.
            coefficient = 1f + adjustment / maxValue;
        }

        // alters the rgb color
        for (int i = 0; i < rgb.length; i++) {
            // The compound assignment truncates toward zero, e.g. 101 * 0.9 = 90.9 becomes 90.
            rgb[i] *= coefficient;
        }

        return new Color(Display.getCurrent(), rgb[0], rgb[1], rgb[2]);
    }

    /**
     * Brightest of the three channels, in 0..255.
     */
    public static int getColorMaxValue(Color parentBackground) {
        int[] rgb = new int[] { parentBackground.getRed(),
                parentBackground.getGreen(), parentBackground.getBlue() };
        // get max value of rgb color values
        return Math.max(Math.max(rgb[0], rgb[1]), rgb[2]);
    }

    /**
     * inverses the color of a given image
     *
     * @param image
     * @return images
     */
    public static Image invertImage(Image image) {
        ImageData imageData = image.getImageData();
        for (int x = 0; x < imageData.width; x++) {
            for (int y = 0; y < imageData.height; y++) {
                int pixel = imageData.getPixel(x, y);
                // For 24-bit RGB pixel values this flips each channel, e.g. 0x102030 becomes
                // 0xEFDFCF.
                imageData.setPixel(x, y, 0xFFFFFF - pixel);
            }
        }
        // A new image is returned and the input image is left as it is.
        return new Image(image.getDevice(), imageData);
    }

    /**
     * Checks if a color is dark or not.
     *
     * @param color
     * @return boolean dark
     */
    public static boolean isDark(Color color) {
        // Only the brightest channel counts: (0,0,126) is dark, while (127,0,0) is not.
        if (ViewUtil.getColorMaxValue(color) < 127) {
            return true;
        } else {
            return false;
        }
    }
}
