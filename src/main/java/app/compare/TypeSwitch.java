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
		T result = switch (classifierID) {
		case ExtensionPackage.EXTRA_INFO -> caseExtraInfo((ExtraInfo) theEObject);
		case ExtensionPackage.PREFERENCES -> casePreferences((Preferences) theEObject);
		default -> null;
		};
		return result != null ? result : defaultCase(theEObject);
	}

	public T caseExtraInfo(ExtraInfo object) {
		return null;
	}

	public T casePreferences(Preferences object) {
		return null;
	}
}
