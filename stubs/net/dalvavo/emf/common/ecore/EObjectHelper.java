/* Stand-in for the vendor's EMF helpers (net.dalvavo.emf.common.ecore.EObjectHelper), written for this project: only what the project calls. */
package net.dalvavo.emf.common.ecore;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;

public final class EObjectHelper {
	public static <T> T getObjectOfType(Class<T> type, EObject object) {
		for (EObject o = object; o != null; o = o.eContainer()) {
			if (type.isInstance(o)) {
				return type.cast(o);
			}
		}
		return null;
	}

	public static EObject resolveProxy(EObject object) {
		return EcoreUtil.resolve(object, (ResourceSet) null);
	}
}
