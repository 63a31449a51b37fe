package com.vaadin.designer2.server.layouts;

import com.vaadin.ui.Link;

/**
 * An implementation of link used by the designer.
 * 
 */
@AliasComponent(Link.class)
public class EditableLink extends Link {

}
