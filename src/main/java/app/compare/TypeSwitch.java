/*
 * Dispatches on the class ID of objects from the extension package, calling caseExtraInfo or
 * casePreferences and, when that case returns null, defaultCase; subclasses override the cases
 * they need.
 */
package app.compare;

import net.dalvavo.model.extension.ExtensionPackage;
import net.dalvavo.model.extension.ExtraInfo;
import net.dalvavo.model.extension.Preferences;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

/**
 * A switch over the types of the {@link ExtensionPackage}: every case yields {@code null} unless overridden.
 */
public class TypeSwitch<T> extends Switch<T> {

	@Override
	protected boolean isSwitchFor(EPackage ePackage) {
		return ePackage == ExtensionPackage.eINSTANCE;
	}

	@Override
	protected T doSwitch(int classifierID, EObject theEObject) {
		switch (classifierID) {
			case ExtensionPackage.EXTRA_INFO: {
				T result = caseExtraInfo((ExtraInfo) theEObject);
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
			case ExtensionPackage.PREFERENCES: {
				T result = casePreferences((Preferences) theEObject);
				if (result == null) {
					result = defaultCase(theEObject);
				}
				return result;
			}
		}
		// Any other class ID of the package goes straight to defaultCase, which in EMF's Switch
		// returns null unless overridden.
		return defaultCase(theEObject);
	}

	public T caseExtraInfo(ExtraInfo object) {
		return null;
	}

	public T casePreferences(Preferences object) {
		return null;
	}
}
