/*
 * Refines differences on features of the extension metamodel and groups synchronization references
 * with the later changes on their parent synchronization. handles accepts only extension-package
 * features that the parent factory also accepts. When the parent yields no kind, a reference
 * change that has such grouped differences keeps its own kind. For additions and deletions of the
 * SYNCHRONIZATION reference, these grouped differences are appended to the inherited refinings.
 */
package app.compare;

import com.google.common.collect.Iterators;

import java.util.Collections;
import java.util.Iterator;

import net.dalvavo.emf.common.ecore.DifferenceComparators;
import net.dalvavo.model.extension.ExtensionPackage;
import net.dalvavo.model.extension.Synchronization;

import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.internal.utils.ComparisonUtil;
import org.eclipse.emf.compare.utils.MatchUtil;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

@SuppressWarnings("nls")
public class SynchronizationChangeFactory extends ConsecutiveChangeFactory {

	@Override
	public boolean handles(Diff input) {
		// Will only extend diffs that are in the extensions metamodel
		EStructuralFeature feature = MatchUtil.getStructuralFeature(input);
		if (feature != null) {
			EClass feClass = feature.getEContainingClass();
			if (feClass != null) {
				// The metamodel check runs first, so super.handles is consulted only for extension
				// features; a null feature or a null containing class rejects the diff.
				return feClass.getEPackage() instanceof ExtensionPackage && super.handles(input);
			}
		}
		return false;
	}

	@Override
	protected DifferenceKind getRelatedExtensionKind(Diff diff) {
		DifferenceKind kind = super.getRelatedExtensionKind(diff);
		// Only applies when the parent returns no kind; a change that is not a reference change
		// keeps that null result.
		if (kind == null && diff instanceof ReferenceChange) {
			ReferenceChange ref = (ReferenceChange)diff;
			// A synchronization change with grouped differences keeps its own kind
			if (getSynchronizationDifferences(ref).hasNext()) {
				return ref.getKind();
			}
		}
		return kind;
	}

	@Override
	protected Iterator<Diff> getRefiningDifferences(DifferenceKind kind, Diff refining) {
		Iterator<Diff> refinings = super.getRefiningDifferences(kind, refining);
		// Only additions and deletions of the SYNCHRONIZATION reference pull in the parent
		// synchronization's differences; every other case returns the inherited refinings
		// unchanged.
		if (refining instanceof ReferenceChange && (kind == DifferenceKind.ADD || kind == DifferenceKind.DELETE)) {
			ReferenceChange ref = (ReferenceChange)refining;
			if (ref.getReference() == ExtensionPackage.Literals.SYNCHRONIZATION) {
				// Also group the differences of the parent synchronization
				return Iterators.concat(refinings, getSynchronizationDifferences(ref));
			}
		}
		return refinings;
	}

	/**
	 * Returns a lazy filtered iterator, so the predicate runs only as the iterator is consumed,
	 * and the hasNext call in getRelatedExtensionKind stops at the first match. The cast assumes
	 * the reference value is a Synchronization.
	 */
	private Iterator<Diff> getSynchronizationDifferences(ReferenceChange ref) {
		Iterator<Diff> extensions = Collections.emptyIterator();

		if (ref.getReference() == ExtensionPackage.Literals.SYNCHRONIZATION) {
			Synchronization synchronizing = ((Synchronization)ref.getValue()).getParentSynchronization();
			if (synchronizing != null) {
				extensions = Iterators.filter(
						ComparisonUtil.getComparison(ref).getDifferences(synchronizing).iterator(), d -> {
							// Keeps only differences on the same side that pass
							// MatchUtil3.isContainmentChangeTo and that the default comparator
							// orders after ref.
							return d.getSource() == ref.getSource()
									&& MatchUtil3.isContainmentChangeTo(d, synchronizing)
									&& DifferenceComparators.getDefault().compare(d, ref) > 0;
						});
			}
		}

		return extensions;
	}
}
