/* Stand-in for EMF Compare (org.eclipse.emf.compare.match.IComparisonFactory), written for this project: only what the project calls. */
package org.eclipse.emf.compare.match;
import org.eclipse.emf.compare.Comparison;
public interface IComparisonFactory {
	Comparison createComparison();
}
