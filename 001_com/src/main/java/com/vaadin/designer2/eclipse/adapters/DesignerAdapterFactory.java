/*
 * Resolves adapters for projects and file editor inputs. A project asked for a DesignerProjectJob
 * type or subtype yields the object stored in its session properties, under a name derived from
 * the requested class. A file editor input is answered by asking the project that owns its file
 * for the same adapter type.
 */
package com.vaadin.designer2.eclipse.adapters;

import com.vaadin.designer2.eclipse.DesignerProjectJob;
import com.vaadin.designer2.eclipse.util.VisualDesignerPluginUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.part.FileEditorInput;

public class DesignerAdapterFactory implements IAdapterFactory {

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		try {
			if (adaptableObject instanceof IProject && DesignerProjectJob.class.isAssignableFrom(adapterType)) {
				IProject project = (IProject) adaptableObject;
				return getSessionProperty(project, adapterType);
			} else if (adaptableObject instanceof FileEditorInput) {
				FileEditorInput input = (FileEditorInput) adaptableObject;
				IProject project = input.getFile().getProject();
				return project.getAdapter(adapterType);
			}
		} catch (CoreException e) {
			// A CoreException from reading the session property is reported, and the method then
			// falls through to return null.
			VisualDesignerPluginUtil.handleBackgroundException(null, Status.ERROR, null, e);
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class[] getAdapterList() {
		return new Class[0];
	}

	private Object getSessionProperty(IProject project, @SuppressWarnings("rawtypes") Class clazz)
			throws CoreException {
		return project.getSessionProperty(VisualDesignerPluginUtil.getQualifiedName(clazz));
	}
}
