/*
 * Design source for a Vaadin Label whose title comes from the label's displayed value.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.ui.Label;

@SourceClass(Label.class)
public class LabelSource extends VaadinComponentSource {

    public LabelSource(
            VaadinDesignComponentSourceFactory componentSourceFactory,
            Label component) {
        super(componentSourceFactory, component);
    }

    @Override
    protected Label getVaadinComponent() {
        return (Label) super.getVaadinComponent();
    }

    @Override
    public String getTitle() {
        // The label's current text becomes the title when isTitleValid accepts it. Otherwise, for
        // example when that check rejects the text, the inherited title is used.
        String title = getVaadinComponent().getValue();
        if (isTitleValid(title)) {
            return title;
        } else {
            return super.getTitle();
        }    
    }
    
    
}
