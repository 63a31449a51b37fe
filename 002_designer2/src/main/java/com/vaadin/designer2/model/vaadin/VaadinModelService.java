/*
 * Holds a single DesignModel for the designer service layer; hasModel is true only while a
 * non-null model is stored through setModel.
 */
package com.vaadin.designer2.model.vaadin;

import com.vaadin.designer2.model.DesignModel;
import com.vaadin.designer2.services.AbstractService;
import com.vaadin.designer2.services.model.ModelService;

/**
 * Designer service that contains the concrete VaadinComponentSource model.
 */
public class VaadinModelService
        extends AbstractService implements ModelService<DesignModel> {

    private DesignModel model;

    @Override
    public DesignModel getModel() {
        return model;
    }

    @Override
    public void setModel(DesignModel model) {
        this.model = model;
    }

    @Override
    public boolean hasModel() {
        return getModel() != null;
    }

}
