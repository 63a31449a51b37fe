package com.vaadin.designer2.model.vaadin.v7;

import com.vaadin.designer2.model.vaadin.SourceClass;
import com.vaadin.designer2.model.vaadin.VaadinComponentSource;
import com.vaadin.designer2.model.vaadin.VaadinDesignComponentSourceFactory;
import com.vaadin.v7.ui.Label;

@SourceClass(Label.class)
public class LabelSource extends VaadinComponentSource {

    /**
     * Create a new component source wrapped around the given component instance.
     *
     * @param factory the factory that created this model instance
     * @param label   the component instance to wrap
     */
    public LabelSource(VaadinDesignComponentSourceFactory factory, Label label) {
        super(factory, label);
    }

    @Override
    protected Label getVaadinComponent() {
        return (Label) super.getVaadinComponent();
    }

    @Override
    public String getTitle() {
        // The label's own text is used as the tree title when it passes isTitleValid. Otherwise
        // the default title is used.
        String title = getVaadinComponent().getValue();
        if(isTitleValid(title)) {
            return title;
        }

        return super.getTitle();
    }
}
