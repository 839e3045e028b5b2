/* Stand-in for EMF Compare (org.eclipse.emf.compare.diff.DefaultDiffEngine), written for this project: only what the project calls. */
package org.eclipse.emf.compare.diff;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.ComparisonCanceledException;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.utils.IEqualityHelper;
import org.eclipse.emf.compare.utils.ReferenceUtil;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
public class DefaultDiffEngine implements IDiffEngine {
	protected static final Object UNMATCHED_VALUE = new Object();
	private static final DifferenceSource[] TWO_WAY = {DifferenceSource.LEFT };
	private final IDiffProcessor diffProcessor;
	public DefaultDiffEngine() {
		this(new DiffBuilder());
	}
	public DefaultDiffEngine(IDiffProcessor diffProcessor) {
		this.diffProcessor = diffProcessor;
	}
	public void diff(Comparison comparison, Monitor monitor) {
		for (Match match : comparison.getMatches()) {
			checkForDifferences(match, monitor);
		}
	}
	private void checkForDifferences(Match match, Monitor monitor) {
		if (monitor.isCanceled()) {
			throw new ComparisonCanceledException();
		}
		boolean threeWay = match.getComparison().isThreeWay();
		EObject any = match.getLeft() != null ? match.getLeft() : match.getRight() != null ? match.getRight() : match.getOrigin();
		// Public EMF Compare chooses the features to check through an overridable FeatureFilter.
		// This stub has no such hook. It walks every feature of whichever side is present and
		// skips derived and transient features and container references.
		for (EStructuralFeature feature : any.eClass().getEAllStructuralFeatures()) {
			if (feature.isDerived() || feature.isTransient()) {
				continue;
			}
			if (feature instanceof EAttribute) {
				computeDifferences(match, (EAttribute)feature, threeWay);
			} else if (!((EReference)feature).isContainer()) {
				computeDifferences(match, (EReference)feature, threeWay);
			}
		}
		EObject reference = threeWay ? match.getOrigin() : match.getRight();
		for (DifferenceSource source : sources(threeWay)) {
			EObject side = side(match, source);
			if (isRoot(side) && !isRoot(reference)) {
				diffProcessor.resourceAttachmentChange(match, side.eResource().getURI().toString(), DifferenceKind.ADD, source);
			} else if (isRoot(reference) && !isRoot(side)) {
				diffProcessor.resourceAttachmentChange(match, reference.eResource().getURI().toString(), DifferenceKind.DELETE, source);
			}
		}
		for (Match submatch : match.getSubmatches()) {
			checkForDifferences(submatch, monitor);
		}
	}
	protected void computeDifferences(Match match, EAttribute attribute, boolean checkOrigin) {
		if (checkOrigin ? match.getOrigin() == null : match.getLeft() == null || match.getRight() == null) {
			return;
		}
		if (attribute.isMany()) {
			computeMultiValuedDifferences(match, attribute, checkOrigin);
		} else {
			computeSingleValuedAttributeDifferences(match, attribute);
		}
	}
	protected void computeDifferences(Match match, EReference reference, boolean checkOrigin) {
		if (reference.isContainment()) {
			computeContainmentDifferences(match, reference, checkOrigin);
		} else if (reference.isMany()) {
			computeMultiValuedDifferences(match, reference, checkOrigin);
		} else {
			computeSingleValuedDifferences(match, reference);
		}
	}
	protected void computeSingleValuedAttributeDifferences(Match match, EAttribute attribute) {
		computeSingleValuedDifferences(match, attribute);
	}
	protected IDiffProcessor getDiffProcessor() {
		return diffProcessor;
	}
	private void computeSingleValuedDifferences(Match match, EStructuralFeature feature) {
		Comparison comparison = match.getComparison();
		Object referenceValue = ReferenceUtil.safeEGet(comparison.isThreeWay() ? match.getOrigin() : match.getRight(), feature);
		for (DifferenceSource source : sources(comparison.isThreeWay())) {
			EObject side = side(match, source);
			Object value = ReferenceUtil.safeEGet(side, feature);
			if (side != null && !comparison.getEqualityHelper().matchingValues(value, referenceValue)) {
				report(match, feature, value == null ? referenceValue : value, DifferenceKind.CHANGE, source);
			}
		}
	}
	private void computeMultiValuedDifferences(Match match, EStructuralFeature feature, boolean threeWay) {
		IEqualityHelper helper = match.getComparison().getEqualityHelper();
		EObject reference = threeWay ? match.getOrigin() : match.getRight();
		List<Object> referenceValues = ReferenceUtil.getAsList(reference, feature);
		for (DifferenceSource source : sources(threeWay)) {
			EObject side = side(match, source);
			if (side == null && (reference == null || feature instanceof EAttribute)) {
				continue;
			}
			List<Object> values = ReferenceUtil.getAsList(side, feature);
			for (Object value : values) {
				if (referenceValues.stream().noneMatch(v -> helper.matchingValues(value, v))) {
					report(match, feature, value, DifferenceKind.ADD, source);
				}
			}
			for (Object value : referenceValues) {
				if (values.stream().noneMatch(v -> helper.matchingValues(v, value))) {
					report(match, feature, value, DifferenceKind.DELETE, source);
				}
			}
			computeOrderMoves(match, feature, values, referenceValues, source);
		}
	}
	private void computeContainmentDifferences(Match match, EReference reference, boolean threeWay) {
		Comparison comparison = match.getComparison();
		EObject container = threeWay ? match.getOrigin() : match.getRight();
		for (DifferenceSource source : sources(threeWay)) {
			EObject side = side(match, source);
			if (side == null && container == null) {
				continue;
			}
			// a value without a match is one that the scope leaves out: outside the comparison
			List<Object> values = new ArrayList<>(), referenceValues = new ArrayList<>();
			for (Object value : ReferenceUtil.getAsList(side, reference)) {
				Match valueMatch = comparison.getMatch((EObject)value);
				if (valueMatch == null) {
					continue;
				}
				EObject old = threeWay ? valueMatch.getOrigin() : valueMatch.getRight();
				if (old == null) {
					report(match, reference, value, DifferenceKind.ADD, source);
				} else if (old.eContainer() != container || old.eContainmentFeature() != reference) {
					report(match, reference, value, DifferenceKind.MOVE, source);
				} else {
					values.add(value);
				}
			}
			for (Object value : ReferenceUtil.getAsList(container, reference)) {
				Match valueMatch = comparison.getMatch((EObject)value);
				if (valueMatch != null && side(valueMatch, source) == null) {
					report(match, reference, value, DifferenceKind.DELETE, source);
				} else if (valueMatch != null) {
					referenceValues.add(value);
				}
			}
			computeOrderMoves(match, reference, values, referenceValues, source);
		}
	}
	// in an ordered feature, the values on both sides less those along their longest common order moved: a MOVE each
	private void computeOrderMoves(Match match, EStructuralFeature feature, List<Object> values, List<Object> referenceValues,
			DifferenceSource source) {
		if (!feature.isOrdered()) {
			return;
		}
		IEqualityHelper helper = match.getComparison().getEqualityHelper();
		List<Object> kept = values.stream().filter(v -> referenceValues.stream().anyMatch(r -> helper.matchingValues(v, r))).toList();
		List<Object> old = referenceValues.stream().filter(r -> kept.stream().anyMatch(v -> helper.matchingValues(v, r))).toList();
		// common[i][j]: the length of the longest common order of kept from i and old from j
		int[][] common = new int[kept.size() + 1][old.size() + 1];
		for (int i = kept.size() - 1; i >= 0; i--) {
			for (int j = old.size() - 1; j >= 0; j--) {
				common[i][j] = helper.matchingValues(kept.get(i), old.get(j)) ? common[i + 1][j + 1] + 1
						: Math.max(common[i + 1][j], common[i][j + 1]);
			}
		}
		for (int i = 0, j = 0; i < kept.size();) {
			if (j < old.size() && helper.matchingValues(kept.get(i), old.get(j))) {
				i++;
				j++;
			} else if (j < old.size() && common[i][j + 1] >= common[i + 1][j]) {
				j++;
			} else {
				report(match, feature, kept.get(i++), DifferenceKind.MOVE, source);
			}
		}
	}
	private void report(Match match, EStructuralFeature feature, Object value, DifferenceKind kind, DifferenceSource source) {
		if (feature instanceof EReference) {
			diffProcessor.referenceChange(match, (EReference)feature, (EObject)value, kind, source);
		} else {
			diffProcessor.attributeChange(match, (EAttribute)feature, value, kind, source);
		}
	}
	private static DifferenceSource[] sources(boolean threeWay) {
		return threeWay ? DifferenceSource.values() : TWO_WAY;
	}
	private static EObject side(Match match, DifferenceSource source) {
		return source == DifferenceSource.LEFT ? match.getLeft() : match.getRight();
	}
	private static boolean isRoot(EObject eObject) {
		return eObject != null && ((InternalEObject)eObject).eDirectResource() != null;
	}
}
