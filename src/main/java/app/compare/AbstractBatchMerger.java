package app.compare;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.merge.AbstractMerger;
import org.eclipse.emf.compare.scope.IComparisonScope;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.common.util.UML2Util;

/**
 * I am abstract superclass for {@link PostProcessor} adapters of a {@link Comparison}, offering
 * helpers for its scope, resource sets and difference sources.
 */
public abstract class AbstractBatchMerger extends AdapterImpl implements PostProcessor {

	//
	// Adapter protocol
	//

	@Override
	public boolean isAdapterForType(Object type) {
		// Only PostProcessor.class is answered, so EcoreUtil.getExistingAdapter(comparison,
		// PostProcessor.class) finds any subclass, while a lookup by the subclass's own type finds
		// nothing.
		return type == PostProcessor.class;
	}

	//
	// Convenience API for my subclasses
	//

	/**
	 * Obtains the {@linkplain #getTarget() target} of which I am an adapter, for which
	 * {@linkplain #isAdapterForType(Object) I am an adapter}.
	 * 
	 * @return my comparison; or {@code null} if my target is not a comparison
	 */
	protected Comparison getComparison() {
		return (this.getTarget() instanceof Comparison) ? (Comparison) this.getTarget() : null;
	}

	/**
	 * Get the comparison scope attached to my {@link #getComparison() comparison}.
	 * 
	 * @return the scope of the enclosing {@linkplain #getComparison comparison}, or {@code null} if not known
	 */
	protected IComparisonScope getComparisonScope() {
		IComparisonScope result = null;

		Comparison comparison = getComparison();
		if (comparison != null) {
			// The scope is found only if it was attached to the comparison as an adapter;
			// otherwise the result stays null.
			Adapter adapter = EcoreUtil.getExistingAdapter(comparison, IComparisonScope.class);
			if (adapter instanceof IComparisonScope) {
				result = (IComparisonScope) adapter;
			}
		}

		return result;
	}

	/**
	 * Obtains the {@linkplain ResourceSet resource set} of the underlying {@linkplain #getComparisonScope()
	 * comparison scope} on <tt>left</tt> or <tt>right</tt> side.
	 * 
	 * @param left
	 *            <code>true</code> if on <tt>left</tt>, or <code>false</code> if on <tt>right</tt>
	 * @return the indicated resource set, or {@code null} if it could not be determined
	 * 
	 * @see #getComparisonScope()
	 * @see IComparisonScope#getLeft()
	 * @see IComparisonScope#getRight()
	 */
	protected ResourceSet getResourceSet(boolean left) {
		ResourceSet result = null;

		IComparisonScope scope = getComparisonScope();
		if (scope != null) {
			// A side may be a resource set, a resource or an object; any other kind, including
			// null, yields null.
			Notifier side = left ? scope.getLeft() : scope.getRight();

			if (side instanceof ResourceSet) {
				result = (ResourceSet) side;
			} else if (side instanceof Resource) {
				// A resource that is not in a resource set gives null here.
				result = ((Resource) side).getResourceSet();
			} else if (side instanceof EObject) {
				// For an object, the resource set is reached through the object rather than read
				// from it directly.
				result = UML2Util.getResourceSet((EObject) side);
			}
		}

		return result;
	}

	/**
	 * Redirects an EMF {@link Monitor} to Eclipse's {@link IProgressMonitor}-based API.
	 * 
	 * @param monitor
	 *            An EMF progress monitor
	 * @return the same monitor, re-targeted to the {@link IProgressMonitor} API, or {@code null} if
	 *         {@code monitor} is {@code null}
	 * 
	 * @see org.eclipse.emf.common.util.BasicMonitor#toIProgressMonitor(Monitor)
	 */
	protected IProgressMonitor toProgressMonitor(Monitor monitor) {
		return (monitor != null) ? BasicMonitor.toIProgressMonitor(monitor) : null;
	}

	/**
	 * Obtains the source of the given <code>diff</code>, or its opposite if the diff is being
	 * accepted when merging in the given direction.
	 * 
	 * @param diff
	 *            a diff for which we want to know the resolution source
	 * @param rightToLeft
	 *            the merge direction, <code>true</code> for right to left
	 * @return the opposite source if the diff is accepted, or the {@linkplain Diff#getSource() existing}
	 *         source of the <code>diff</code> if it will not be accepted
	 */
	protected DifferenceSource acceptedSource(Diff diff, boolean rightToLeft) {
		// An accepted diff resolves toward the other side, so its source is flipped; a rejected
		// one keeps its own source.
		if (AbstractMerger.isAccepting(diff, rightToLeft)) {
			return oppositeSource(diff.getSource());
		}

		return diff.getSource();
	}

	/**
	 * Obtains the "opposite" of a given {@link DifferenceSource}.
	 * 
	 * @param source
	 *            a difference source
	 * @return its opposite
	 */
	protected DifferenceSource oppositeSource(DifferenceSource source) {
		// Anything other than LEFT, null included, maps to LEFT: LEFT gives RIGHT, RIGHT gives
		// LEFT.
		return (source == DifferenceSource.LEFT) ? DifferenceSource.RIGHT : DifferenceSource.LEFT;
	}
}
