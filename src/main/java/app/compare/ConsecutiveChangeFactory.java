package app.compare;

import com.google.common.collect.Iterators;

import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;

import net.dalvavo.emf.compare.extensions.ConsecutiveChange;
import net.dalvavo.emf.compare.extensions.ExtensionsFactory;

import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Conflict;
import org.eclipse.emf.compare.ConflictKind;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.internal.spec.ConflictSpec;
import org.eclipse.emf.compare.internal.utils.ComparisonUtil;
import org.eclipse.emf.compare.utils.MatchUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class ConsecutiveChangeFactory extends DefaultChangeFactory {

	public Class<? extends Diff> getExtensionKind() {
		return ConsecutiveChange.class;
	}

	public Diff createExtension() {
		return ExtensionsFactory.FACTORY.createConsecutiveChange();
	}

	public void setRefiningChanges(Diff extension, DifferenceKind kind, Diff refining) {
		extension.getRefinedBy().add(refining);

		// Also add all differences that are grouped to that refining difference.
		Iterator<Diff> itGrouped = getRefiningDifferences(kind, refining);
		Iterators.addAll(extension.getRefinedBy(), itGrouped);

		((ConsecutiveChange)extension).getCauses().add(refining);
	}

	@Override
	public void fillRequiredDifferences(Comparison comparison, Diff extension) {
		if (comparison.isThreeWay() && extension instanceof ConsecutiveChange && extension.getConflict() == null
				&& extension.getKind() == DifferenceKind.CHANGE && extension.getSource() == DifferenceSource.LEFT) {
			// An unconflicted left consecutive change may conflict with a right one on the same feature.
			createConflict(comparison, (ConsecutiveChange)extension);
		}
	}

	protected DifferenceKind getRelatedExtensionKind(Diff diff) {
		if (ComparisonUtil.isAddOrSetDiff(diff)) {
			if (isRequiredSingleValue(diff)) {
				// If the same feature is also deleted or unset in the same match, we are a consecutive
				// change
				Iterator<Diff> itSameFeatureSets = getSameFeatureSetDiffs(diff);
				if (itSameFeatureSets.hasNext()) {
					return DifferenceKind.CHANGE;
				} else {
					// Can still be an add diff if container add exists
					Iterator<Diff> itContainerAdds = getContainerAddDiffs(diff);
					if (itContainerAdds.hasNext()) {
						return DifferenceKind.ADD;
					}
				}
			}
		} else if (ComparisonUtil.isDeleteOrUnsetDiff(diff)) {
			if (isRequiredSingleValue(diff)) {
				// If the same feature is also added or set in the same match, no extension is created for
				// this delete.
				Iterator<Diff> itSameFeatureUnsets = getSameFeatureUnsetDiffs(diff);
				if (itSameFeatureUnsets.hasNext()) {
					return null;
				} else {
					// Can still be a delete diff if container delete exists
					Iterator<Diff> itContainerDeletes = getContainerDeleteDiffs(diff);
					if (itContainerDeletes.hasNext()) {
						return DifferenceKind.DELETE;
					}
				}
			}
		}
		return null;
	}

	protected boolean isRequiredSingleValue(Diff diff) {
		EStructuralFeature feature = MatchUtil.getStructuralFeature(diff);
		return feature != null && !feature.isMany() && feature.isRequired();
	}

	/*
	 * Kinds other than ADD, DELETE and CHANGE return an empty iterator.
	 */
	protected Iterator<Diff> getRefiningDifferences(DifferenceKind kind, Diff refining) {
		Iterator<Diff> result;
		switch (kind) {
			case ADD:
				result = getContainerAddDiffs(refining);
				break;
			case DELETE:
				result = getContainerDeleteDiffs(refining);
				break;
			case CHANGE:
				result = getSameFeatureSetDiffs(refining);
				break;
			default:
				result = Collections.emptyIterator();
				break;
		}
		return result;
	}

	EStructuralFeature getCommonFeature(ConsecutiveChange consecutive) {
		EStructuralFeature feature = null;
		for (Diff refining : consecutive.getRefinedBy()) {
			EStructuralFeature refiningFeature = MatchUtil.getStructuralFeature(refining);
			if (feature == null) {
				feature = refiningFeature;
			} else if (feature != refiningFeature) {
				// Another feature differs in the current match - no conflict at this point
				return null;
			}
		}
		return feature;
	}

	private Iterator<Diff> getSameFeatureSetDiffs(Diff refining) {
		EStructuralFeature feature = MatchUtil.getStructuralFeature(refining);
		return Iterators.filter(refining.getMatch().getDifferences().iterator(), d -> {
			return MatchUtil.getStructuralFeature(d) == feature && d.getSource() == refining.getSource()
					&& ComparisonUtil.isDeleteOrUnsetDiff(d);
		});
	}

	private Iterator<Diff> getSameFeatureUnsetDiffs(Diff refining) {
		EStructuralFeature feature = MatchUtil.getStructuralFeature(refining);
		return Iterators.filter(refining.getMatch().getDifferences().iterator(), d -> {
			return MatchUtil.getStructuralFeature(d) == feature && d.getSource() == refining.getSource()
					&& ComparisonUtil.isAddOrSetDiff(d);
		});
	}

	private Iterator<Diff> getContainerAddDiffs(Diff refining) {
		final Comparison comparison = ComparisonUtil.getComparison(refining);
		final EObject container = MatchUtil.getContainer(comparison, refining);
		return Iterators.filter(comparison.getDifferences(container).iterator(), d -> {
			return MatchUtil3.isContainmentChangeTo(d, container) && d.getSource() == refining.getSource()
					&& ComparisonUtil.isAddOrSetDiff(d);
		});
	}

	private Iterator<Diff> getContainerDeleteDiffs(Diff refining) {
		final Comparison comparison = ComparisonUtil.getComparison(refining);
		final EObject container = MatchUtil.getContainer(comparison, refining);
		return Iterators.filter(comparison.getDifferences(container).iterator(), d -> {
			return MatchUtil3.isContainmentChangeTo(d, container) && d.getSource() == refining.getSource()
					&& ComparisonUtil.isDeleteOrUnsetDiff(d);
		});
	}

	private void createConflict(Comparison comparison, ConsecutiveChange consecutive) {
		EStructuralFeature feature = getCommonFeature(consecutive);
		if (feature == null) {
			return;
		}

		// Find an unconflicted right consecutive change on the same feature
		Optional<ConsecutiveChange> opposite = consecutive.getMatch().getDifferences().stream()
				.filter(ConsecutiveChange.class::isInstance).filter(d -> d.getConflict() == null) //
				.filter(d -> d.getKind() == DifferenceKind.CHANGE) //
				.filter(d -> d.getSource() == DifferenceSource.RIGHT) //
				.map(ConsecutiveChange.class::cast) //
				.filter(c -> getCommonFeature(c) == feature).findFirst();

		opposite.ifPresent(oppositeCc -> {
			Conflict conflict = new ConflictSpec();
			conflict.setKind(getConflictKind(comparison, consecutive, oppositeCc));
			conflict.getDifferences().add(consecutive);
			conflict.getDifferences().add(oppositeCc);
			comparison.getConflicts().add(conflict);
		});
	}

	/**
	 * Returns PSEUDO when the first causes of both sides are changes of the same type with matching values,
	 * REAL otherwise.
	 */
	private ConflictKind getConflictKind(Comparison comparison, ConsecutiveChange cc, ConsecutiveChange opposite) {

		// Compare the values of the first causes on each side
		Diff leftDiff = cc.getCauses().getFirst();
		Diff rightDiff = opposite.getCauses().getFirst();

		if (leftDiff instanceof AttributeChange && rightDiff instanceof AttributeChange
				|| leftDiff instanceof ReferenceChange && rightDiff instanceof ReferenceChange) {
			Object leftValue = MatchUtil.getValue(leftDiff);
			Object rightValue = MatchUtil.getValue(rightDiff);
			if (comparison.getEqualityHelper().matchingValues(leftValue, rightValue)) {
				return ConflictKind.PSEUDO;
			}
		}

		return ConflictKind.REAL;
	}
}
