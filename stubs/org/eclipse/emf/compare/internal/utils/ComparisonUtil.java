/* Stand-in for EMF Compare (org.eclipse.emf.compare.internal.utils.ComparisonUtil), written for this project: only what the project calls. */
package org.eclipse.emf.compare.internal.utils;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.utils.MatchUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
public final class ComparisonUtil {
	private ComparisonUtil() {
	}
	public static Comparison getComparison(EObject object) {
		EObject o = object;
		while (o != null && !(o instanceof Comparison)) {
			o = o.eContainer();
		}
		return (Comparison)o;
	}
	public static boolean isAddOrSetDiff(Diff diff) {
		return diff.getKind() == DifferenceKind.ADD || diff.getKind() == DifferenceKind.CHANGE && isSingleValued(diff)
				&& unset(diff.getMatch().getComparison().isThreeWay() ? diff.getMatch().getOrigin() : diff.getMatch().getRight(), diff);
	}
	public static boolean isDeleteOrUnsetDiff(Diff diff) {
		return diff.getKind() == DifferenceKind.DELETE || diff.getKind() == DifferenceKind.CHANGE && isSingleValued(diff)
				&& unset(MatchUtil.getMatchedObject(diff.getMatch(), diff.getSource()), diff);
	}
	private static boolean isSingleValued(Diff diff) {
		EStructuralFeature feature = MatchUtil.getStructuralFeature(diff);
		return feature != null && !feature.isMany();
	}
	// a set from nothing: the origin (two-way: the right) side lacks the feature's value; an unset: the diff's side lacks it
	private static boolean unset(EObject side, Diff diff) {
		EStructuralFeature feature = MatchUtil.getStructuralFeature(diff);
		return side == null || !side.eClass().getEAllStructuralFeatures().contains(feature) || !side.eIsSet(feature);
	}
	public static EObject getExpectedSide(Match match, DifferenceSource source, boolean mergeRightToLeft) {
		if (match == null) {
			return null;
		}
		boolean undo = mergeRightToLeft == (source == DifferenceSource.LEFT);
		if (undo && match.getOrigin() != null) {
			return match.getOrigin();
		}
		return mergeRightToLeft ? match.getRight() : match.getLeft();
	}
	public static void delete(Diff diff) {
		EcoreUtil.delete(diff);
	}
}
