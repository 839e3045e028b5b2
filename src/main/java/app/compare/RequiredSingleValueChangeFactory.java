/*
 * Decides required single-valued features as the container's actual class sees them, so
 * consecutive-change detection follows the concrete class rather than the diff's declared feature.
 */
package app.compare;

import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.internal.utils.ComparisonUtil;
import org.eclipse.emf.compare.utils.MatchUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class RequiredSingleValueChangeFactory extends ConsecutiveChangeFactory {
	@Override
	protected boolean isRequiredSingleValue(Diff diff) {
		EStructuralFeature feature = resolveFeature(diff);
		return feature != null && !feature.isMany() && feature.isRequired();
	}

	private EStructuralFeature resolveFeature(Diff diff) {
		EStructuralFeature feature = MatchUtil.getStructuralFeature(diff);
		if (feature != null) {
			// Resolve the feature against the actual class of the container.
			EObject container = MatchUtil.getContainer(ComparisonUtil.getComparison(diff), diff);
			if (container != null) {
				// If DefaultValues finds no feature for this class, the null result makes
				// isRequiredSingleValue return false.
				return DefaultValues.getFeature(container.eClass(), feature);
			}
		}

		return feature;
	}
}
