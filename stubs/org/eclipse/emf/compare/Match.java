/* Stand-in for EMF Compare (org.eclipse.emf.compare.Match), written for this project: only what the project calls. */
package org.eclipse.emf.compare;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
public interface Match extends EObject {
	Comparison getComparison();
	EObject getLeft();
	void setLeft(EObject value);
	EObject getRight();
	void setRight(EObject value);
	EObject getOrigin();
	void setOrigin(EObject value);
	EList<Match> getSubmatches();
	EList<Diff> getDifferences();
	Iterable<Diff> getAllDifferences();
}
