package app.compare;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.diff.DefaultDiffEngine;
import org.eclipse.emf.compare.diff.IDiffProcessor;
import org.eclipse.emf.compare.utils.IEqualityHelper;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A diff engine that takes feature {@linkplain EStructuralFeature#isUnsettable() unsettability}
 * of single-valued attributes into account, on top of {@link DefaultDiffEngine}.
 */
public class UnsettableAwareDiffEngine
		extends DefaultDiffEngine {

	public UnsettableAwareDiffEngine() {
		super();
	}

	public UnsettableAwareDiffEngine(IDiffProcessor diffProcessor) {
		super(diffProcessor);
	}

	@Override
	public void diff(Comparison comparison, Monitor monitor) {
		/* Wrap the equality helper so that we can inform it of the features being checked.
		   We still delegate to it for all of the heavy lifting */
		new EmptyStringEqualityHelper(comparison);

		super.diff(comparison, monitor);
	}

	@Override
	protected void computeDifferences(Match match, EAttribute eAttribute, boolean isThreeWayDiff) {
		// Let the equality helper know when a feature is being matched so that it can deal with
		// any special cases
		((EmptyStringEqualityHelper) match.getComparison().getEqualityHelper()).setFeature(eAttribute);

		super.computeDifferences(match, eAttribute, isThreeWayDiff);
	}

	@Override
	protected void computeDifferences(Match match, EReference eReference, boolean isThreeWayDiff) {
		// Let the equality helper know when a feature is being matched so that it can deal with
		// any special cases
		((EmptyStringEqualityHelper) match.getComparison().getEqualityHelper()).setFeature(eReference);

		super.computeDifferences(match, eReference, isThreeWayDiff);
	}

	@Override
	protected void computeSingleValuedAttributeDifferences(Match match, EAttribute eAttribute) {
		if (eAttribute.isUnsettable()) {
			computeUnsettableAttributeDifferences(match, eAttribute);
		} else {
			super.computeSingleValuedAttributeDifferences(match, eAttribute);
		}
	}

	/**
	 * Computes the differences of an unsettable single-valued attribute. Where a side has an
	 * empty ({@code null} or {@code ""}) value, the value of another side is reported instead.
	 * 
	 * @param match a match of objects in a comparison
	 * @param eAttribute an unsettable attribute to identify changes of values
	 */
	void computeUnsettableAttributeDifferences(Match match, EAttribute eAttribute) {
		Comparison comparison = match.getComparison();
		EObject left = match.getLeft();
		Object leftValue = UNMATCHED_VALUE;
		if (left != null) {
			leftValue = FeatureUtil.getFeatureValue(left, eAttribute);
		}

		EObject right = match.getRight();
		Object rightValue = UNMATCHED_VALUE;
		if (right != null) {
			rightValue = FeatureUtil.getFeatureValue(right, eAttribute);
		}

		IEqualityHelper equalityHelper = comparison.getEqualityHelper();
		EObject origin = match.getOrigin();
		if (equalityHelper.matchingValues(leftValue, rightValue)) {
			if (leftValue != UNMATCHED_VALUE) {
				if (comparison.isThreeWay()) {
					// If the LHS and RHS are the same, there are no changes there. However,
					// there may be a difference on both sides, consistently with the origin
					Object originValue = (origin == null) ? null
					        : FeatureUtil.getFeatureValue(origin, eAttribute);
					boolean matchingOriginValue = equalityHelper.matchingValues(leftValue, originValue);
					if (!matchingOriginValue && !isEmptyValue(leftValue)) {
						getDiffProcessor().attributeChange(match, eAttribute, leftValue, DifferenceKind.CHANGE, DifferenceSource.LEFT);
						getDiffProcessor().attributeChange(match, eAttribute, rightValue, DifferenceKind.CHANGE, DifferenceSource.RIGHT);
					} else if (!matchingOriginValue) {
						getDiffProcessor().attributeChange(match, eAttribute, originValue, DifferenceKind.CHANGE, DifferenceSource.LEFT);
						getDiffProcessor().attributeChange(match, eAttribute, originValue, DifferenceKind.CHANGE, DifferenceSource.RIGHT);
					}
				}
				
			}
		} else if (origin != null) {
			Object originValue = FeatureUtil.getFeatureValue(origin, eAttribute);
			// Check whether one of the other two are equal to the origin
			if (equalityHelper.matchingValues(leftValue, originValue)) {
				Object correctRightValue = rightValue;
				if (isEmptyValue(rightValue)) {
					correctRightValue = originValue;
				}
				if (rightValue != UNMATCHED_VALUE) {
					getDiffProcessor().attributeChange(match, eAttribute, correctRightValue, DifferenceKind.CHANGE, DifferenceSource.RIGHT);
				}
			} else if (equalityHelper.matchingValues(rightValue, originValue)) {
				Object correctLeftValue = leftValue;
				if (isEmptyValue(leftValue)) {
					correctLeftValue = originValue;
				}
				if (leftValue != UNMATCHED_VALUE) {
					getDiffProcessor().attributeChange(match, eAttribute, correctLeftValue, DifferenceKind.CHANGE, DifferenceSource.LEFT);
				}
			} else {
				Object correctLeftValue = leftValue;
				if (isEmptyValue(leftValue)) {
					correctLeftValue = originValue;
				}

				Object correctRightValue = rightValue;
				if (isEmptyValue(rightValue)) {
					correctRightValue = originValue;
				}

				if (leftValue != UNMATCHED_VALUE) {
					getDiffProcessor().attributeChange(match, eAttribute, correctLeftValue, DifferenceKind.CHANGE, DifferenceSource.LEFT);
				}
				if (rightValue != UNMATCHED_VALUE) {
					getDiffProcessor().attributeChange(match, eAttribute, correctRightValue, DifferenceKind.CHANGE, DifferenceSource.RIGHT);
				}
			}
		} else {
			if (leftValue != UNMATCHED_VALUE) {
				if (isEmptyValue(leftValue)) {
					getDiffProcessor().attributeChange(match, eAttribute, rightValue, DifferenceKind.CHANGE, DifferenceSource.LEFT);
				} else {
					getDiffProcessor().attributeChange(match, eAttribute, leftValue, DifferenceKind.CHANGE, DifferenceSource.LEFT);
				}
			}

			// Right-side changes are only reported in three-way comparisons
			if (comparison.isThreeWay() && rightValue != UNMATCHED_VALUE) {
				if (isEmptyValue(rightValue)) {
					getDiffProcessor().attributeChange(match, eAttribute, leftValue, DifferenceKind.CHANGE, DifferenceSource.RIGHT);
				} else {
					getDiffProcessor().attributeChange(match, eAttribute, rightValue, DifferenceKind.CHANGE, DifferenceSource.RIGHT);
				}
			}
		}
	}

	private boolean isEmptyValue(Object value) {
		return ((value == null) || ("".equals(value)));
	}

	/**
	 * This equality helper does not let a {@code null} value match a different non-null
	 * value of a many-valued string feature.
	 */
	static class EmptyStringEqualityHelper implements IEqualityHelper {

		private IEqualityHelper delegate;

		private boolean ignoreEmptyStrings;

		/**
		 * Constructor.
		 * 
		 * @param comparison
		 *            The comparison whose equality helper this helper replaces.
		 */
		public EmptyStringEqualityHelper(Comparison comparison) {
			delegate = comparison.getEqualityHelper();
			EList<Adapter> eAdapters = comparison.eAdapters();
			eAdapters.set(eAdapters.indexOf(delegate), this);
		}

		public void setFeature(EStructuralFeature feature) {
			ignoreEmptyStrings = feature.getEType().getInstanceClass() == String.class
					&& feature.isMany();
		}

		// IEqualityHelper API

		@Override
		public Comparison getTarget() {
			return delegate.getTarget();
		}

		@Override
		public void setTarget(Notifier target) {
			delegate.setTarget(target);
		}

		@Override
		public boolean isAdapterForType(Object type) {
			return delegate.isAdapterForType(type);
		}

		@Override
		public void notifyChanged(Notification notification) {
			delegate.notifyChanged(notification);
		}

		@Override
		public boolean matchingValues(Object object1, Object object2) {
			boolean matchingValues = delegate.matchingValues(object1, object2);
			if (matchingValues && ignoreEmptyStrings && object1 != object2) {
				return object1 != null && object2 != null;
			}
			return matchingValues;
		}

		@Override
		public boolean matchingAttributeValues(Object object1, Object object2) {
			boolean matchingAttributeValues = delegate.matchingAttributeValues(object1, object2);
			if (matchingAttributeValues && ignoreEmptyStrings && object1 != object2) {
				return object1 != null && object2 != null;
			}
			return matchingAttributeValues;
		}
	}
}
