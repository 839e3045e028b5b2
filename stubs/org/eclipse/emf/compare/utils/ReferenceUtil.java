/* Stand-in for EMF Compare (org.eclipse.emf.compare.utils.ReferenceUtil), written for this project: only what the project calls. */
package org.eclipse.emf.compare.utils;
import java.util.Collections;
import java.util.List;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.InternalEList;
public final class ReferenceUtil {
	private ReferenceUtil() {
	}
	private static boolean has(EObject object, EStructuralFeature feature) {
		return object != null && feature != null && object.eClass().getEAllStructuralFeatures().contains(feature);
	}
	public static Object safeEGet(EObject object, EStructuralFeature feature) {
		return has(object, feature) ? object.eGet(feature, false) : null;
	}
	public static void safeESet(EObject object, EStructuralFeature feature, Object value) {
		if (has(object, feature)) {
			object.eSet(feature, value);
		}
	}
	@SuppressWarnings("unchecked")
	public static List<Object> getAsList(EObject object, EStructuralFeature feature) {
		Object value = safeEGet(object, feature);
		if (value instanceof InternalEList<?> list) {
			// EMF ignores the "resolve" flag of eGet for lists: read the values without resolving proxies
			return (List<Object>)list.basicList();
		} else if (value instanceof List<?>) {
			return (List<Object>)value;
		}
		return value == null ? Collections.emptyList() : Collections.singletonList(value);
	}
}
