package com.vaadin.designer2.services.viewport;

/**
 * Properties related to companion code file generation.
 *
 */
public interface CompanionFileProperties {

    /**
     * Stored as JAVA_SOURCES_ROOT; EditorProperties sets no default, so this starts as null.
     */
    void setJavaSourcesRoot(String javaSourcesRoot);

    String getJavaSourcesRoot();

    void setGenerateGetters(boolean generateGetters);

    boolean isGenerateGetters();

}
