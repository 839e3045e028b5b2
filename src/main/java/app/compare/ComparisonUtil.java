package app.compare;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Utilities for the comparisons shown in a user interface.
 */
public final class ComparisonUtil {

	private ComparisonUtil() {
		// Cannot be instantiated
	}

	/**
	 * The adapter factory of the editing domain of the compared objects.
	 * 
	 * @return the adapter factory, or {@code null} if the objects have no such domain
	 */
	public static AdapterFactory getAdapterFactory(Comparison comparison) {
		for (Match match : comparison.getMatches()) {
			for (EObject next : MatchUtil3.getAllObjects(match)) {
				final EditingDomain domain = AdapterFactoryEditingDomain.getEditingDomainFor(next);
				if (domain instanceof AdapterFactoryEditingDomain afDomain) {
					return afDomain.getAdapterFactory();
				}
			}
		}
		return null;
	}
}
