/* Stand-in for EMF Compare (org.eclipse.emf.compare.merge.ReferenceChangeMerger), written for this project: only what the project calls. */
package org.eclipse.emf.compare.merge;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.util.EcoreUtil;
public class ReferenceChangeMerger extends AbstractMerger {
	public boolean isMergerFor(Diff target) {
		return target instanceof ReferenceChange;
	}
	@Override
	protected void accept(Diff diff, boolean rightToLeft) {
		apply((ReferenceChange)diff, rightToLeft, diff.getKind(), false);
	}
	@Override
	protected void reject(Diff diff, boolean rightToLeft) {
		DifferenceKind kind = diff.getKind();
		kind = kind == DifferenceKind.ADD ? DifferenceKind.DELETE : kind == DifferenceKind.DELETE ? DifferenceKind.ADD : kind;
		apply((ReferenceChange)diff, rightToLeft, kind, diff.getMatch().getComparison().isThreeWay());
	}
	private void apply(ReferenceChange diff, boolean rightToLeft, DifferenceKind kind, boolean fromOrigin) {
		switch (kind) {
			case ADD -> addInTarget(diff, rightToLeft);
			case DELETE -> removeFromTarget(diff, rightToLeft);
			case MOVE -> moveInTarget(diff, rightToLeft, fromOrigin);
			default -> changeInTarget(diff, rightToLeft, fromOrigin);
		}
	}
	protected void addInTarget(ReferenceChange diff, boolean rightToLeft) {
		Match match = diff.getMatch();
		EObject target = side(match, rightToLeft);
		EReference reference = diff.getReference();
		EObject value = target == null ? null : counterpart(match.getComparison(), diff.getValue(), reference, rightToLeft);
		if (value == null) {
			return;
		}
		if (!reference.isMany()) {
			target.eSet(reference, value);
			return;
		}
		EList<EObject> list = list(target, reference);
		if (!list.contains(value)) {
			// Takes the value's index from the first side holding it, left first, unlike EMF
			// Compare, which computes the insertion index from a longest common subsequence.
			int index = -1;
			for (EObject side : new EObject[] {match.getLeft(), match.getRight(), match.getOrigin()}) {
				if (index < 0 && side != null && side.eClass().getEAllStructuralFeatures().contains(reference)) {
					index = list(side, reference).indexOf(diff.getValue());
				}
			}
			list.add(index < 0 || index > list.size() ? list.size() : index, value);
		}
	}
	private void removeFromTarget(ReferenceChange diff, boolean rightToLeft) {
		EObject target = side(diff.getMatch(), rightToLeft);
		Match valueMatch = diff.getMatch().getComparison().getMatch(diff.getValue());
		EObject value = valueMatch == null ? diff.getValue() : side(valueMatch, rightToLeft);
		EReference reference = diff.getReference();
		if (target == null || value == null) {
			return;
		}
		if (reference.isMany()) {
			list(target, reference).remove(EcoreUtil.resolve(value, target));
		} else if (target.eGet(reference) == value) {
			target.eUnset(reference);
		}
	}
	private void changeInTarget(ReferenceChange diff, boolean rightToLeft, boolean fromOrigin) {
		EObject target = side(diff.getMatch(), rightToLeft);
		EObject source = source(diff.getMatch(), rightToLeft, fromOrigin);
		EReference reference = diff.getReference();
		if (target == null) {
			return;
		}
		EObject value = source == null ? null : (EObject)source.eGet(reference);
		if (value == null) {
			target.eUnset(reference);
		} else {
			target.eSet(reference, counterpart(diff.getMatch().getComparison(), value, reference, rightToLeft));
		}
	}
	private void moveInTarget(ReferenceChange diff, boolean rightToLeft, boolean fromOrigin) {
		Comparison comparison = diff.getMatch().getComparison();
		Match valueMatch = comparison.getMatch(diff.getValue());
		EObject from = valueMatch == null ? null : source(valueMatch, rightToLeft, fromOrigin);
		EObject value = valueMatch == null ? null : side(valueMatch, rightToLeft);
		if (from == null || value == null) {
			return;
		}
		boolean containment = diff.getReference().isContainment();
		EObject fromContainer = containment ? from.eContainer() : source(diff.getMatch(), rightToLeft, fromOrigin);
		EReference reference = containment ? from.eContainmentFeature() : diff.getReference();
		Match containerMatch = fromContainer == null ? null : comparison.getMatch(fromContainer);
		EObject container = containerMatch == null ? null : side(containerMatch, rightToLeft);
		if (container == null) {
			return;
		}
		if (!reference.isMany()) {
			container.eSet(reference, value);
			return;
		}
		EList<EObject> list = list(container, reference);
		int index = list(fromContainer, reference).indexOf(from);
		if (list.contains(value)) {
			list.move(index < 0 || index >= list.size() ? list.size() - 1 : index, value);
		} else {
			list.add(index < 0 || index > list.size() ? list.size() : index, value);
		}
	}
	private static EObject counterpart(Comparison comparison, EObject value, EReference reference, boolean left) {
		Match match = comparison.getMatch(value);
		EObject result = match != null ? side(match, left) : reference.isContainment() ? null : value;
		return result == null && reference.isContainment() ? copy(comparison, value, left) : result;
	}
	@SuppressWarnings("unchecked")
	private static EList<EObject> list(EObject object, EReference reference) {
		return (EList<EObject>)object.eGet(reference);
	}
}
