package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.services.DesignCompatibilityValidator;
import com.vaadin.designer2.services.viewport.EditorProperties;
import com.vaadin.designer2.services.viewport.PropertiesProvider;
import com.vaadin.ui.declarative.DesignException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class VaadinModelUtil {

    private static final Logger LOGGER = Logger
            .getLogger(EditorProperties.class.getCanonicalName());

    private VaadinModelUtil() {
        // util
    }

    /**
     * The decision rests only on the Vaadin version found in the properties parsed from the HTML.
     */
    public static boolean isDesign2(String html) {
        PropertiesProvider properties = new HtmlDocumentFormatter()
                .parseProperties(html);
        return DesignCompatibilityValidator
                .isDesign2(properties.getVaadinVersion());
    }

    /**
     * Read errors are logged and reported as false rather than thrown.
     */
    public static boolean isDesign2(File designFile) {
        try (InputStream stream = new FileInputStream(designFile)) {
            final String html = IOUtils.toString(stream,
                    StandardCharsets.UTF_8);
            return isDesign2(html);
        } catch (IOException e) {
            final String message = "Error during checking whether file "
                    + designFile.getAbsolutePath()
                    + " corresponds to Designer 2";
            LOGGER.log(Level.SEVERE, message, e);
            return false;
        }
    }

    /**
     * Validate if HTML document text contains a valid component design. Does
     * not modify original HTML document.
     *
     * @param serviceFactoryProviderId
     *            the id of service factory provider
     * @param htmlSource
     *            HTML document source
     * @return validation result
     */
    public static HtmlSourceValidationResult validateHtmlSource(
            String serviceFactoryProviderId, String htmlSource) {
        return validateHtmlSource(serviceFactoryProviderId,
                IOUtils.toInputStream(htmlSource, StandardCharsets.UTF_8));
    }

    /**
     * Validate if HTML document text contains a valid component design. Does
     * not modify original HTML document.
     *
     * @param serviceFactoryProviderId
     *            the id of service factory provider
     * @param designStream
     *            stream with the HTML document
     * @return validation result
     */
    public static HtmlSourceValidationResult validateHtmlSource(
            String serviceFactoryProviderId, InputStream designStream) {
        // Both parse failures and a named root arrive as DesignException and yield a result
        // carrying it. Success yields a result holding null.
        try {
            // Building the source replaces Design's static component factory with the non-editable
            // one as a side effect.
            VaadinDesignModelSource vaadinDeignModelSource = new VaadinDesignModelSource(
                    serviceFactoryProviderId, designStream, false);
            vaadinDeignModelSource.validateRootComponentName();
        } catch (DesignException de) {
            return new HtmlSourceValidationResult(de);
        }
        return new HtmlSourceValidationResult(null);
    }
}
