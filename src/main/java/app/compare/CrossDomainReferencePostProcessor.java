/*
 * After a batch merge, walks the merged reference changes and, on the side that was written to,
 * replaces values of non-containment references that have no opposite and allow proxy resolution
 * with what EObjectHelper.resolveProxy returns for them. Both post-process entry points delegate
 * to one routine that differs only in direction. The routine first filters the differences, then
 * edits each matched object's feature in place and reports one unit of progress per change.
 */
package app.compare;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import net.dalvavo.emf.common.ecore.EObjectHelper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.utils.MatchUtil;
import org.eclipse.emf.compare.utils.ReferenceUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

public class CrossDomainReferencePostProcessor extends AbstractBatchMerger {

	@Override
	public void postProcessLeftToRight(Comparison comparison, Collection<? extends Diff> differences,
			Monitor monitor) {
		resolveCrossDomainReferences(differences, false, toProgressMonitor(monitor));
	}

	@Override
	public void postProcessRightToLeft(Comparison comparison, Collection<? extends Diff> differences, Monitor monitor) {
		resolveCrossDomainReferences(differences, true, toProgressMonitor(monitor));
	}

	void resolveCrossDomainReferences(Collection<? extends Diff> diffs, boolean rightToLeft, IProgressMonitor pm) {
		SubMonitor actualmonitor = SubMonitor.convert(pm, 100);
		actualmonitor.setTaskName("Processing cross domain references...");
		// The side edited is the merge target: a left-to-right merge touches the right-hand
		// objects and a right-to-left merge the left-hand ones.
		final DifferenceSource source = rightToLeft ? DifferenceSource.LEFT : DifferenceSource.RIGHT;

		List<ReferenceChange> crossDomainRefcChanges = diffs.stream().filter(ReferenceChange.class::isInstance) //
				.map(ReferenceChange.class::cast) //
				.filter(refc -> {
					return !refc.getReference().isContainment() && refc.getReference().getEOpposite() == null
							&& refc.getReference().isResolveProxies();
				})//
				.filter(d -> d.getKind() != DifferenceKind.MOVE) //
				.filter(d -> acceptedSource(d, rightToLeft) == source) //
				.collect(Collectors.toList());

		actualmonitor.worked(1);

		actualmonitor.beginTask(null, crossDomainRefcChanges.size());

		for (ReferenceChange refc : crossDomainRefcChanges) {
			Match match = refc.getMatch();
			EObject sourceObject = MatchUtil.getMatchedObject(match, source);
			if (sourceObject != null) {
				EReference reference = refc.getReference();
				Object value = ReferenceUtil.safeEGet(sourceObject, reference);
				if (reference.isMany()) {
					@SuppressWarnings("unchecked")
					EList<EObject> values = (EList<EObject>) value;
					EObject o = refc.getValue();
					// Only the slot holding the changed value is touched; a value absent from the
					// list (index -1) leaves the list unchanged, and the replacement is written at
					// the same position so the list order is kept.
					int index = values.indexOf(o);
					if (index >= 0) {
						EObject proxyResolved = EObjectHelper.resolveProxy(o);
						if (proxyResolved != o) {
							values.set(index, proxyResolved);
						}

					}
				} else if (value != null) {
					// For single-valued references the value is replaced only when the other
					// side's matched object holds the very same instance, compared by identity, so
					// a value that differs between the sides is left alone.
					EObject matchedObject = MatchUtil.getMatchedObject(match, oppositeSource(source));
					if (matchedObject != null && value == ReferenceUtil.safeEGet(matchedObject, reference)) {
						EObject proxyResolved = EObjectHelper.resolveProxy((EObject) value);
						if (proxyResolved != value) {
							ReferenceUtil.safeESet(sourceObject, reference, proxyResolved);
						}
					}
				}
			}
			actualmonitor.worked(1);
		}
		actualmonitor.done();
	}
}
