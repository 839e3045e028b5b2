/*
 * Dispatches on the class ID of objects from the project package to one of four case methods, each
 * returning null by default, and uses defaultCase whenever the chosen case yields null. Overriding
 * a case to return a non-null value stops the fallback. EMF's Switch only calls this doSwitch when
 * isSwitchFor accepts the object's package.
 */
package app.compare;

import net.dalvavo.project.Facet;
import net.dalvavo.project.Project;
import net.dalvavo.project.ProjectPackage;
import net.dalvavo.project.StylePreferences;
import net.dalvavo.project.VersionHistory;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

/**
 * A switch over the types of the {@link ProjectPackage}: every case yields {@code null} unless overridden.
 */
public class TypeSwitch2<T> extends Switch<T> {

	@Override
	protected boolean isSwitchFor(EPackage ePackage) {
		return ePackage == ProjectPackage.eINSTANCE;
	}

	@Override
	protected T doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case ProjectPackage.PROJECT: {
				T result = caseProject((Project) theEObject);
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case ProjectPackage.FACET: {
				T result = caseFacet((Facet) theEObject);
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case ProjectPackage.STYLE_PREFERENCES: {
				T result = caseStylePreferences((StylePreferences) theEObject);
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case ProjectPackage.VERSION_HISTORY: {
				T result = caseVersionHistory((VersionHistory) theEObject);
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
		}
		// Class IDs with no case here, and cases that return null, both end in defaultCase.
		return defaultCase(theEObject);
	}

	public T caseProject(Project object) {
		return null;
	}

	public T caseFacet(Facet object) {
		return null;
	}

	public T caseStylePreferences(StylePreferences object) {
		return null;
	}

	public T caseVersionHistory(VersionHistory object) {
		return null;
	}
}
