/* Stand-in for EMF Compare (org.eclipse.emf.compare.utils.MatchUtil), written for this project: only what the project calls. */
package org.eclipse.emf.compare.utils;
import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
public final class MatchUtil {
	private MatchUtil() {
	}
	public static EObject getMatchedObject(Match match, DifferenceSource source) {
		return source == DifferenceSource.LEFT ? match.getLeft() : match.getRight();
	}
	// three-way: the origin; two-way: the object's counterpart on the other side of its match
	public static EObject getOriginObject(Comparison comparison, EObject object) {
		Match match = comparison.getMatch(object);
		if (match == null || comparison.isThreeWay()) {
			return match == null ? null : match.getOrigin();
		}
		return match.getLeft() == object ? match.getRight() : match.getLeft();
	}
	// three-way: the reference's value in the origin; two-way: in the diff's other side
	public static EObject getOriginValue(Comparison comparison, ReferenceChange difference) {
		EReference reference = difference.getReference();
		if (reference.isContainment() || reference.isMany()) {
			return null;
		}
		Match match = difference.getMatch();
		EObject origin = comparison.isThreeWay() ? match.getOrigin()
				: difference.getSource() == DifferenceSource.LEFT ? match.getRight() : match.getLeft();
		return (EObject)ReferenceUtil.safeEGet(origin, reference);
	}
	public static EObject getContainer(Comparison comparison, Diff difference) {
		Match match = difference.getMatch();
		EObject side = getMatchedObject(match, difference.getSource());
		EObject other = comparison.isThreeWay() ? match.getOrigin() : match.getRight();
		return switch (difference.getKind()) {
			case DELETE -> other;
			case CHANGE -> holdsValue(comparison, side, difference) ? side : other;
			default -> side;
		};
	}
	// whether the side holds the change's value (the container of a set) rather than only the origin (of an unset)
	private static boolean holdsValue(Comparison comparison, EObject side, Diff difference) {
		Object held = ReferenceUtil.safeEGet(side, getStructuralFeature(difference));
		Object value = getValue(difference);
		return held != null && (held.equals(value) || comparison.getEqualityHelper().matchingValues(held, value));
	}
	public static EStructuralFeature getStructuralFeature(Diff difference) {
		if (difference instanceof ReferenceChange rc) {
			return rc.getReference();
		}
		return difference instanceof AttributeChange ac ? ac.getAttribute() : null;
	}
	public static Object getValue(Diff difference) {
		if (difference instanceof ReferenceChange rc) {
			return rc.getValue();
		}
		return difference instanceof AttributeChange ac ? ac.getValue() : null;
	}
}
