/*
 * Creates a descriptor from the refactoring contribution registered under an id, for callers to
 * fill in. It then runs that refactoring by checking initial and final conditions and then
 * creating and performing the change.
 */
package com.vaadin.designer2.eclipse.util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringContribution;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringDescriptor;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class Refactor {

    private RefactoringDescriptor descriptor;

    private Refactor(String id) {
        RefactoringContribution contribution = RefactoringCore
                .getRefactoringContribution(id);
        // id must name a registered contribution. The descriptor is created once and is used by
        // every perform call.
        this.descriptor = contribution.createDescriptor();
    }

    public static Refactor getRefactor(String id) {
        return new Refactor(id);
    }

    public RefactoringDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean perform(IProgressMonitor monitor) throws CoreException {
        Refactoring refactoring = descriptor
                .createRefactoring(new RefactoringStatus());
        RefactoringStatus status = refactoring.checkInitialConditions(monitor);
        // isOK is true only when there are no problems, so warnings abort just like errors and
        // nothing is changed.
        if (!status.isOK()) {
            return false;
        }
        status = refactoring.checkFinalConditions(monitor);
        if (!status.isOK()) {
            return false;
        }
        Change change = refactoring.createChange(monitor);
        // Reached only when both checks pass. The undo change returned here is not kept.
        change.perform(monitor);
        return true;
    }
    
}
