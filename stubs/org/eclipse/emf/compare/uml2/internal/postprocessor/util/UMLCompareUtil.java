/* Stand-in for EMF Compare UML2 (org.eclipse.emf.compare.uml2.internal.postprocessor.util.UMLCompareUtil), written for this project: only what the project calls. */
package org.eclipse.emf.compare.uml2.internal.postprocessor.util;
import java.util.LinkedHashSet;
import java.util.Set;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
public final class UMLCompareUtil {
	private UMLCompareUtil() {
	}
	public static Set<EReference> getNonUnionSupersetReferences(EReference reference) {
		Set<EReference> result = new LinkedHashSet<>();
		addSupersets(reference, result);
		result.removeIf(r -> r.isDerived() || r == reference);
		return result;
	}
	private static void addSupersets(EReference reference, Set<EReference> result) {
		EAnnotation subsets = reference.getEAnnotation("subsets");
		if (subsets != null) {
			for (EObject superset : subsets.getReferences()) {
				if (superset instanceof EReference r && result.add(r)) {
					addSupersets(r, result);
				}
			}
		}
	}
}
