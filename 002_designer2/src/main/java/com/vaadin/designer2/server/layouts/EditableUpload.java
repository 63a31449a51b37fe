package com.vaadin.designer2.server.layouts;

import com.vaadin.ui.Upload;

/**
 * An implementation of upload used by the designer.
 * 
 */
@AliasComponent(Upload.class)
public class EditableUpload extends Upload {

}
