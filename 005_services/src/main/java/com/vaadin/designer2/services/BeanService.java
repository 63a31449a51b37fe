package com.vaadin.designer2.services;

import com.vaadin.designer2.services.annotations.LocalService;
import com.vaadin.designer2.services.bean.BeanNotFoundException;
import com.vaadin.designer2.services.bean.BeanProperty;

import java.util.List;

/**
 * Bean service
 * 
 * Supports getting beans and their properties.
 * 
 * Can be used through the {@link ServiceFactory#getService(String, Class)} with
 * the <em>Instance-based</em> provider id
 */
@LocalService
public interface BeanService extends Service {

    /**
     * Gives the list of bean properties related to the given beanName
     * 
     * @param beanName
     *            fullyQualifiedName bean name
     * @return list of properties
     * @throws BeanNotFoundException
     */
    public List<BeanProperty> getBeanPropertyList(String beanName)
            throws BeanNotFoundException;
}
