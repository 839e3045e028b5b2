/* Stand-in for EMF Compare (org.eclipse.emf.compare.Diff), written for this project: only what the project calls. */
package org.eclipse.emf.compare;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
public interface Diff extends EObject {
	Match getMatch();
	EList<Diff> getRequires();
	EList<Diff> getRequiredBy();
	EList<Diff> getImplies();
	EList<Diff> getImpliedBy();
	EList<Diff> getRefines();
	EList<Diff> getRefinedBy();
	DifferenceKind getKind();
	void setKind(DifferenceKind value);
	DifferenceSource getSource();
	void setSource(DifferenceSource value);
	DifferenceState getState();
	void setState(DifferenceState value);
	Equivalence getEquivalence();
	Conflict getConflict();
}
