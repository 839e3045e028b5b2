/* Stand-in for EMF Compare (org.eclipse.emf.compare.internal.postprocessor.factories.IChangeFactory), written for this project: only what the project calls. */
package org.eclipse.emf.compare.internal.postprocessor.factories;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.Match;
public interface IChangeFactory {
	boolean handles(Diff input);
	Diff create(Diff input);
	Match getParentMatch(Diff input);
	void fillRequiredDifferences(Comparison comparison, Diff extension);
}
