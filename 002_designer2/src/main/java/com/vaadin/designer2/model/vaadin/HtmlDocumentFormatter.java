package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.services.VaadinVersion;
import com.vaadin.designer2.services.viewport.EditorProperties;
import com.vaadin.designer2.services.viewport.PropertiesProvider;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * Reads and writes the designer's metadata as meta tags in the head of an html design: design
 * properties, Vaadin version and package-to-prefix mappings.
 */
public class HtmlDocumentFormatter {
    private static final String META = "meta";
    private static final String NAME = "name";
    private static final String DESIGN_PROPERTIES_NAME = "design-properties";
    private static final String VAADIN_VERSION_NAME = "vaadin-version";
    private static final String PACKAGE_NAMESPACE_NAME = "package-mapping";
    private static final String CONTENT = "content";
    private static final String CHARSET = "charset";

    /**
     * Checks the html snippet. Uses jsoup to parse the html and checks that
     * the body contains at least one root element.
     *
     * @param html          html source to validate
     * @return whether the html is valid.
     */
    public static boolean isValidHtmlSnippet(String html) {
        // Null and empty input are rejected without parsing. Whitespace-only input is parsed but
        // yields no body element, so it is rejected too.
        if(StringUtils.isEmpty(html)) {
            return false;
        }
        Document parsed = Jsoup.parse(html);
        // Only element children count as roots. Bare text in the body does not make the snippet
        // valid.
        Elements roots = parsed.body().children();
        return !roots.isEmpty();
    }

    /**
     * Returns the outer html of each top-level body element, in document order. Text between
     * elements is dropped, and a body without elements gives an empty list.
     */
    public static List<String> getSnippetRoots(String html) {
        Document document = Jsoup.parse(html);
        Elements roots = document.body().children();
        List<String> snippets =
            new ArrayList<>(roots.size());
        for(Element e : roots) {
            snippets.add(e.outerHtml());
        }
        return snippets;
    }

    /**
     * Parses the properties from the given html content. If some of the content
     * for metadata isn't valid, a default one will be returned in that
     * property.
     *
     * @param html          the html document to retrieve properties from.
     * @return a properties provider with values from the html content metadata
     */
    public PropertiesProvider parseProperties(String html) {
        Document document = Jsoup.parse(html);
        return parseProperties(document);
    }

    private PropertiesProvider parseProperties(Document document) {
        Element head = document.head();
        // Only the first matching meta is used. If it is missing, or its content is blank, default
        // properties are created instead.
        final Element designerMeta = head
                .getElementsByAttributeValueMatching(NAME,
                        DESIGN_PROPERTIES_NAME)
                .first();
        String content =
                designerMeta == null ? null : designerMeta.attr(CONTENT);
        PropertiesProvider properties;
        if (StringUtils.isBlank(content)) {
            properties = EditorProperties.create();
        } else {
            properties = EditorProperties.create(content);
        }
        final Element vaadinVersionMeta = head
                .getElementsByAttributeValueMatching(NAME,
                        VAADIN_VERSION_NAME)
                .first();
        content = vaadinVersionMeta == null ? null
                : vaadinVersionMeta.attr(CONTENT);
        // The version is always set from the meta tag, and set to null when the tag is absent or
        // blank.
        if (StringUtils.isBlank(content)) {
            properties.setVaadinVersion(null);
        } else {
            properties.setVaadinVersion(new VaadinVersion(content));
        }
        final Elements metas = head
                .getElementsByAttributeValueMatching(NAME,
                                                     PACKAGE_NAMESPACE_NAME);
        for (Element tag : metas) {
            String value = tag.attr(CONTENT);
            // Content is split at the first colon, so "my:com.foo.ui" gives prefix "my" and
            // namespace "com.foo.ui". Later colons stay in the namespace, and entries with no
            // colon or a blank side are skipped.
            int index = value.indexOf(':');
            if (index != -1) {
                String prefix = value.substring(0, index);
                String namespace = value.substring(index + 1);
                if (StringUtils.isNotBlank(prefix)
                        && StringUtils.isNotBlank(namespace)) {
                    properties.addNamespace(prefix, namespace);
                }
            }
        }
        return properties;
    }

    /**
     * Format an html string to include the following:
     * <li>design properties as a meta tag in head tag (key: design-properties)
     * </li>
     * <li>vaadin version used for the design as a meta tag head tag (key:
     * vaadin-version)</li>
     * <li>namespace mappings as a meta tag head tag (key: package-mapping)</li>
     * <br />
     * This will clear the old meta tags of those same keys.
     *
     * @param html          the html to format
     * @param properties    the properties to include
     * @return a formatted html string including the front matters
     */
    public String format(String html, PropertiesProvider properties) {
        final Document document = Jsoup.parse(html);
        // Blank text nodes are stripped so that pretty printing lays out the whole tree afresh
        // instead of mixing in whitespace from the source.
        removeBlankNodes(document);
        addMetaTags(document, properties);
        return toHtml(document);
    }

    /**
     * Blank nodes are collected first and removed after the loop, because removing them from
     * childNodes while iterating over it would disturb the iteration.
     */
    private void removeBlankNodes(Node document) {
        List<Node> blankNodes = new ArrayList<>();
        for (Node node : document.childNodes()) {
            if (node instanceof TextNode) {
                if (((TextNode) node).isBlank()) {
                    blankNodes.add(node);
                }
            } else {
                removeBlankNodes(node);
            }
        }
        for (Node node : blankNodes) {
            node.remove();
        }
    }

    private String toHtml(Document doc) {
        // The output charset is UTF-8, matching the charset meta tag added in addMetaTags.
        doc.outputSettings().prettyPrint(true).charset(StandardCharsets.UTF_8);
        // generate html
        return doc.html();
    }

    private void addMetaTags(Document document, PropertiesProvider properties) {
        // Old designer tags are removed before the new ones are appended, so formatting the same
        // document twice does not duplicate them.
        removeDesignerTags(document);
        addCharsetMetaTag(document);
        addDesignerPropertiesMetaTag(document, properties);
        addDesignerVaadinVersionMetaTag(document, properties);
        addDesignNamespacesMetaTags(document, properties);
    }

    private void removeDesignerTags(Document document) {
        removeMetaTag(document, DESIGN_PROPERTIES_NAME);
        removeMetaTag(document, VAADIN_VERSION_NAME);
        removeMetaTag(document, PACKAGE_NAMESPACE_NAME);
        document.head().select(META + "[" + CHARSET + "]").remove();
    }

    private void addCharsetMetaTag(Document document) {
        final Element meta = document.head().appendElement(META);
        meta.attr(CHARSET, StandardCharsets.UTF_8.name());
    }

    private void addDesignerPropertiesMetaTag(Document document,
            PropertiesProvider properties) {
        appendMetaTag(document, DESIGN_PROPERTIES_NAME,
                      properties.toJsonString());
    }

    private void addDesignerVaadinVersionMetaTag(Document document,
            PropertiesProvider properties) {
        VaadinVersion vaadinVersion = properties.getVaadinVersion();
        if (vaadinVersion != null) {
            appendMetaTag(document, VAADIN_VERSION_NAME,
                          vaadinVersion.getVersionString());
        }
    }

    private void addDesignNamespacesMetaTags(Document document,
            PropertiesProvider properties) {
        // One meta tag is written per mapping, as "prefix:namespace", in the map's iteration
        // order. parseProperties splits at the first colon, so a prefix containing a colon would
        // not read back the same.
        for (Map.Entry<String, String> ns : properties.getNamespaces()
                .entrySet()) {
            appendMetaTag(document, PACKAGE_NAMESPACE_NAME,
                    ns.getKey() + ":" + ns.getValue());
        }
    }

    private void removeMetaTag(Document document, String name) {
        document.head().getElementsByAttributeValue(NAME, name).remove();
    }

    private void appendMetaTag(Document document, String name, String content) {
        // New meta tags go at the end of the head, after any existing head content.
        final Element meta = document.head().appendElement(META);
        meta.attr(NAME, name);
        meta.attr(CONTENT, content);
    }
}
