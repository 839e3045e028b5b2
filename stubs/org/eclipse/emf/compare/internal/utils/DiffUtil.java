/* Stand-in for EMF Compare (org.eclipse.emf.compare.internal.utils.DiffUtil), written for this project: only what the project calls. */
package org.eclipse.emf.compare.internal.utils;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
public final class DiffUtil {
	private DiffUtil() {
	}
	public static boolean isContainmentReference(EStructuralFeature feature) {
		return feature instanceof EReference ref && ref.isContainment();
	}
}
