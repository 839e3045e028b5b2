/*
 * Wraps another merger registry to report merge progress. Every registry call is forwarded to the
 * delegate. The three merger lookups first attach this object as an adapter to the Diff, and
 * setTarget counts each attachment as one difference to merge. When an attached Diff's state
 * becomes MERGED or DISCARDED, notifyChanged detaches from it and reports one unit of work,
 * checking for cancellation every 100 differences. Progress is reported only after startTracking
 * has supplied a monitor.
 */
package app.compare;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.merge.IMergeCriterion;
import org.eclipse.emf.compare.merge.IMerger;
import org.eclipse.osgi.util.NLS;

/**
 * A merger registry that tracks the progress of merges by attaching itself to
 * the differences for which mergers are requested.
 * 
 */
class MergeProgressMonitor
		extends AdapterImpl
		implements IMerger.Registry2 {

	/**
	 * Receives every registry operation unchanged; this class only adds the adapter side effect.
	 */
	private final IMerger.Registry2 delegateRegistry;

	/**
	 * Null until startTracking is called, and notifyChanged ignores all notifications while it is
	 * null.
	 */
	private SubMonitor progress;

	/**
	 * Incremented in setTarget, so it counts the differences attached so far rather than all
	 * differences in the comparison.
	 */
	private int totalDiffs;

	private int processedDiffs;

	public MergeProgressMonitor(IMerger.Registry2 delegateRegistry) {
		super();

		this.delegateRegistry = Objects.requireNonNull(delegateRegistry,
				"registry"); //$NON-NLS-1$
	}

	public void startTracking(IProgressMonitor progressMonitor) {
		// The initial 10 ticks cover the dependency analysis; beginTask later resizes the work to
		// totalDiffs.
		this.progress = SubMonitor.convert(progressMonitor, 10);
		this.progress.setTaskName("Analyzing merge dependencies...");
		// Resetting the counters lets the same instance track a later merge.
		this.processedDiffs = 0;
		this.totalDiffs = 0;
	}

	//
	// Registry protocol
	//

	@Override
	public IMerger getHighestRankingMerger(Diff diff) {
		// Attaching before delegating means the diff is already being tracked before any merger
		// can change its state.
		return delegateRegistry.getHighestRankingMerger(attachTo(diff));
	}

	@Override
	public Collection<IMerger> getMergers(Diff diff) {
		return delegateRegistry.getMergers(attachTo(diff));
	}

	@Override
	public Iterator<IMerger> getMergersByRankDescending(Diff diff,
			IMergeCriterion criterion) {

		return delegateRegistry
				.getMergersByRankDescending(attachTo(diff), criterion);
	}

	@Override
	public IMerger add(IMerger merger) {
		return delegateRegistry.add(merger);
	}

	@Override
	public IMerger remove(String keyMerger) {
		return delegateRegistry.remove(keyMerger);
	}

	@Override
	public void clear() {
		delegateRegistry.clear();
	}

	//
	// Adapter protocol
	//

	@Override
	public void notifyChanged(Notification notification) {
		if (progress != null) {
			if (notification.getNotifier() instanceof Diff) {
				// Feature ID 10 is the state of the difference
				if (notification
						.getFeatureID(Diff.class) == 10) {
					Diff diff = (Diff) notification.getNotifier();
					switch (diff.getState()) {
					case MERGED:
					case DISCARDED:
						// Detaching stops further state changes on this diff from counting again.
						diff.eAdapters().remove(this);

						// Start the main progress task the first time a
						// difference is processed
						if (processedDiffs++ == 0) {
							progress.beginTask("Merging differences...",
									totalDiffs);
						}

						// Values 1, 101, 201 and so on pass this test, so the 101st diff shows
						// "Merging differences 101 of N".
						if (processedDiffs % 100 == 1) {
							// Check for cancellation
							if (progress.isCanceled()) {
								// Thrown from inside the notification, so it propagates out of
								// whatever code set the diff's state and aborts the merge.
								throw new OperationCanceledException();
							}

							progress.setTaskName(
									NLS.bind("Merging differences {0} of {1}...",
											processedDiffs, totalDiffs));
						}

						progress.worked(1);
						break;
					default:
						// Nothing to do
						break;
					}
				}
			}
		}
	}

	@Override
	public void setTarget(Notifier target) {
		// EMF calls this when the adapter is added to a notifier; only Diff targets are counted,
		// and super is not called, so no target is stored.
		if (target instanceof Diff) {
			totalDiffs++;
		}
	}

	//
	// Implementation
	//

	@SuppressWarnings("unchecked")
	private <T extends Notifier> T attachTo(T model) {
		EList<Adapter> adapters = ((EList<Adapter>) (EList<?>)model.eAdapters());
		// The contains check keeps a diff from being counted twice when several lookups are made
		// for it.
		if (!adapters.contains(this)) {
			adapters.add(this);
		}

		return model;
	}
}
