/* Stand-in for EMF Compare (org.eclipse.emf.compare.Comparison), written for this project: only what the project calls. */
package org.eclipse.emf.compare;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.compare.utils.IEqualityHelper;
import org.eclipse.emf.ecore.EObject;
public interface Comparison extends EObject {
	EList<Match> getMatches();
	EList<Conflict> getConflicts();
	EList<Equivalence> getEquivalences();
	boolean isThreeWay();
	void setThreeWay(boolean value);
	Diagnostic getDiagnostic();
	void setDiagnostic(Diagnostic value);
	EList<Diff> getDifferences();
	EList<Diff> getDifferences(EObject element);
	Match getMatch(EObject element);
	IEqualityHelper getEqualityHelper();
}
