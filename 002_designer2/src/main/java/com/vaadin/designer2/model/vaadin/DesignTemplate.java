/*
 * Turns an HTML template into serialized design HTML and pulls out its style text. getDesign
 * builds a TemplateConverter that registers itself as a service factory provider, writes the
 * settings held here into fresh EditorProperties on the viewport service, and reads the template
 * into a DesignModel. It then serializes the model and unregisters the provider. Settings take
 * effect only if they are set before getDesign. getStyles works on its own, parsing the same
 * template with Jsoup.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.model.extension.ModelUtil;
import com.vaadin.designer2.services.ServiceFactory;
import com.vaadin.designer2.services.ServiceFactoryProvider;
import com.vaadin.designer2.services.VaadinVersion;
import com.vaadin.designer2.services.ViewPortService;
import com.vaadin.designer2.services.annotations.LocalServiceProvider;
import com.vaadin.designer2.services.viewport.EditorProperties;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DesignTemplate {

    private static final String STYLE_TAG = "style";
    private static final String BASE_URI = ""; // use no base URI to keep the links relative
    /**
     * Raw template text. It is never changed, and getDesign and getStyles parse it again on every
     * call.
     */
    private final String template;
    /**
     * javaSourceRoot, theme and vaadinVersion stay null unless set, and a null value leaves the
     * EditorProperties default in place.
     */
    private String javaSourceRoot;
    private String theme;
    private VaadinVersion vaadinVersion;
    /**
     * Defaults to false and is always copied into the editor properties, unlike the nullable
     * settings.
     */
    private boolean generateGetters;

    private DesignTemplate(String template) {
        this.template = template;
    }

    public static DesignTemplate from(String template) {
        return new DesignTemplate(template);
    }

    public static DesignTemplate from(InputStream templateInputStream) throws IOException {
        return from(IOUtils.toString(templateInputStream, StandardCharsets.UTF_8));
    }

    /**
     * Sets the Java sources root passed to the editor properties.
     *
     * @param javaSourceRoot
     *         the Java sources root
     */
    public void setJavaSourceRoot(String javaSourceRoot) {
        this.javaSourceRoot = javaSourceRoot;
    }

    /**
     * Theme for the template
     */
    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setVaadinVersion(VaadinVersion vaadinVersion) {
        this.vaadinVersion = vaadinVersion;
    }

    /**
     * Whether getters should be generated for components.
     */
    public void setGenerateGetters(boolean generateGetters) {
        this.generateGetters = generateGetters;
    }

    public String getDesign() {
        TemplateConverter templateConverter = new TemplateConverter();
        return templateConverter.convert();
    }

    public String getStyles() {
        // Only style elements in the head are read, and their inner HTML is joined with newlines
        // and trimmed. The result is an empty string when there are none.
        Document document = Jsoup.parse(template, BASE_URI);
        if (document.head() != null) {
            Elements styleElements = document.head().getElementsByTag(STYLE_TAG);
            if (!styleElements.isEmpty()) {
                StringBuilder style = new StringBuilder();
                for (int i = 0; i < styleElements.size(); i++) {
                    Element element = styleElements.get(i);
                    style.append(element.html());
                    style.append("\n");
                }
                return style.toString().trim();
            }
        }
        return "";
    }

    /**
     * Non-static inner class, so it reads the settings of the enclosing template directly.
     */
    @LocalServiceProvider
    private class TemplateConverter implements ServiceFactoryProvider {

        private ServiceFactory serviceFactory;

        private TemplateConverter() {
            serviceFactory = new ServiceFactory(this);
        }

        private String convert() {
            String design = "";
            // Registration lets ServiceFactory.getService resolve this converter's id while the
            // template is read. The finally block unregisters it even if conversion throws, and
            // such an exception still reaches the caller.
            ServiceFactory.registerServiceFactoryProvider(this);
            try {
                design = convertTemplateToDesign();
            } finally {
                ServiceFactory.unregisterServiceFactoryProvider(this);
            }
            return design;
        }

        private String convertTemplateToDesign() {
            // The properties are written first so the viewport service already holds them while
            // the model source reads the template.
            setEditorProperties();
            return readAndSerialize();
        }

        private void setEditorProperties() {
            EditorProperties editorProperties = EditorProperties.create();
            if (javaSourceRoot != null) {
                editorProperties.setJavaSourcesRoot(javaSourceRoot);
            }
            if (theme != null) {
                editorProperties.setTheme(theme);
            }
            if (vaadinVersion != null) {
                editorProperties.setVaadinVersion(vaadinVersion);
            }
            editorProperties.setGenerateGetters(generateGetters);
            getViewPortService().setProperties(editorProperties);
        }

        private String readAndSerialize() {
            VaadinDesignModelSource source = new VaadinDesignModelSource(getServiceFactoryId(), IOUtils.toInputStream(template, StandardCharsets.UTF_8), false);
            return ModelUtil.toHTML(new DesignModel(source));
        }

        private ViewPortService getViewPortService() {
            return ServiceFactory.getService(getServiceFactoryId(), ViewPortService.class);
        }

        /**
         * The same id is used by every converter and passed to the model source.
         */
        public String getServiceFactoryId() {
            return "DesignTemplate";
        }

        public ServiceFactory getServiceFactory() {
            return serviceFactory;
        }
    }
}
