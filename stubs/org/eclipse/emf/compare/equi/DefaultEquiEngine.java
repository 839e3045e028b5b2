/* Stand-in for EMF Compare (org.eclipse.emf.compare.equi.DefaultEquiEngine), written for this project: only what the project calls. */
package org.eclipse.emf.compare.equi;
import java.util.List;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.Equivalence;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
public class DefaultEquiEngine implements IEquiEngine {
	public void computeEquivalences(Comparison comparison, Monitor monitor) {
		for (Diff diff : comparison.getDifferences()) {
			if (diff instanceof ReferenceChange change && change.getReference().getEOpposite() != null
					&& change.getEquivalence() == null) {
				checkForEquivalences(comparison, change);
			}
		}
	}
	protected void checkForEquivalences(Comparison comparison, ReferenceChange change) {
		Equivalence equivalence = CompareFactory.eINSTANCE.createEquivalence();
		Match valueMatch = comparison.getMatch(change.getValue());
		for (Diff diff : valueMatch == null ? List.<Diff> of() : valueMatch.getDifferences()) {
			if (diff instanceof ReferenceChange opposite && opposite.getSource() == change.getSource()
					&& opposite.getReference() == change.getReference().getEOpposite()
					&& comparison.getMatch(opposite.getValue()) == change.getMatch()) {
				equivalence.getDifferences().add(opposite);
			}
		}
		if (!equivalence.getDifferences().isEmpty()) {
			equivalence.getDifferences().add(change);
			comparison.getEquivalences().add(equivalence);
		}
	}
}
