/* Stand-in for EMF Compare (org.eclipse.emf.compare.match.DefaultComparisonFactory), written for this project: only what the project calls. */
package org.eclipse.emf.compare.match;
import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.Comparison;
public class DefaultComparisonFactory implements IComparisonFactory {
	private final IEqualityHelperFactory equalityHelperFactory;
	public DefaultComparisonFactory(IEqualityHelperFactory equalityHelperFactory) {
		this.equalityHelperFactory = equalityHelperFactory;
	}
	public Comparison createComparison() {
		Comparison comparison = CompareFactory.eINSTANCE.createComparison();
		comparison.eAdapters().add(equalityHelperFactory.createEqualityHelper());
		return comparison;
	}
}
