/* Stand-in for EMF Compare (org.eclipse.emf.compare.Equivalence), written for this project: only what the project calls. */
package org.eclipse.emf.compare;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
public interface Equivalence extends EObject {
	EList<Diff> getDifferences();
}
