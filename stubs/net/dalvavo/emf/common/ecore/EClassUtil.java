/* Stand-in for the vendor's EMF helpers (net.dalvavo.emf.common.ecore.EClassUtil), written for this project: only what the project calls. */
package net.dalvavo.emf.common.ecore;

import org.eclipse.emf.ecore.EClass;

public final class EClassUtil {
	public static boolean isDataType(EClass eClass) {
		if (eClass.getInstanceClass() != null && DataTypeEObject.class.isAssignableFrom(eClass.getInstanceClass())) {
			return true;
		}
		return eClass.getESuperTypes().stream().anyMatch(EClassUtil::isDataType);
	}
}
