/*
 * Copies the given differences between the two sides of their comparison as one job, then
 * post-processes the result. run registers a ProcessingPhase in the job context, merges, lets that
 * phase post-process, and then removes it. mergeAll attaches two adapters to the comparison before
 * mergeDifferences copies the left-to-right set first and the right-to-left set second, both
 * through the same batch merger.
 */
package app.compare;

import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.internal.utils.ComparisonUtil;
import org.eclipse.emf.compare.merge.BatchMerger;
import org.eclipse.emf.compare.merge.IBatchMerger;
import org.eclipse.emf.compare.merge.IMerger;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * A job for merging differences by copying them unto the corresponding matched
 * objects' features.
 * 
 */
public class MergeJob extends ComparisonJob {

	/**
	 * Neither collection may be null, but either may be empty; an empty one is skipped when
	 * merging.
	 */
	protected final Collection<Diff> leftToRightDiffs;

	protected final Collection<Diff> rightToLeftDiffs;

	protected IBatchMerger batchMerger;

	/**
	 * Set only when getBatchMerger builds the default merger, so it stays null if a merger was
	 * supplied through setBatchMerger first.
	 */
	private MergeProgressMonitor progressTracker;

	public MergeJob(TransactionalEditingDomain editingDomain,
			Collection<Diff> leftToRightDiffs,
			Collection<Diff> rightToLeftDiffs) {

		super(editingDomain, Messages.MergeJob_name);
		setPriority(INTERACTIVE);

		this.leftToRightDiffs = Objects.requireNonNull(leftToRightDiffs,
				"leftToRight"); //$NON-NLS-1$
		this.rightToLeftDiffs = Objects.requireNonNull(rightToLeftDiffs,
				"rightToLeft"); //$NON-NLS-1$
	}

	public IBatchMerger getBatchMerger() {
		if (batchMerger == null) {
			// The tracker is assigned inside the constructor arguments so that progressTracker and
			// the merger it wraps stay paired.
			batchMerger = new PostProcessingBatchMerger(
					new BatchMerger(progressTracker = new MergeProgressMonitor(
							(IMerger.Registry2) CompareBuilder.mergerRegistry)));
		}

		return batchMerger;
	}

	public void setBatchMerger(IBatchMerger batchMerger) {
		this.batchMerger = batchMerger;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		SubMonitor sub = SubMonitor.convert(monitor, 100);

		final ProcessingPhase phase = new ProcessingPhase();
		// The phase is in the context only while the merge and post-processing run; it is removed
		// after runWithPhase returns.
		getContext().put(ContextKeys.PROCESSING_PHASE, phase);

		// Of 100 ticks, 80 go to merging and 20 to post-processing.
		final IStatus result = runWithPhase(() -> {
			// Perform the requested merges
			mergeAll(sub.split(80));

			// Post-process the merged changes
			sub.setTaskName("Post-processing the merged changes...");

			phase.postProcess(sub.split(20));
		});

		getContext().remove(ContextKeys.PROCESSING_PHASE);

		sub.done();

		return result;
	}

	protected IStatus mergeAll(IProgressMonitor monitor) {
		SubMonitor sub = SubMonitor.convert(monitor, 100);

		Iterator<? extends Diff> iter = Iterables
				.concat(leftToRightDiffs, rightToLeftDiffs).iterator();
		// Only the first difference, taken from the left-to-right set if it has any, selects the
		// comparison that receives the adapters; with no differences at all, no adapters are
		// added.
		if (iter.hasNext()) {
			// The first difference leads to the comparison
			Diff firstDifference = iter.next();

			// Attach our adapters to the comparison
			final Comparison comparison = ComparisonUtil
					.getComparison(firstDifference);
			comparison.eAdapters()
					.addAll(Arrays.asList(new CrossDomainReferencePostProcessor(),
							new ModelBatchMerger()));

			sub.worked(1);
		}

		mergeDifferences(sub.split(99));

		return Status.OK_STATUS;
	}

	void mergeDifferences(IProgressMonitor monitor) {
		// Each difference weighs 20 ticks: 19 for the tracker and 1 for the merger. With 3 left
		// and 2 right differences, 100 ticks split into 57+3 and 38+2.
		SubMonitor sub = SubMonitor.convert(monitor,
				(leftToRightDiffs.size() + rightToLeftDiffs.size()) * 20);

		if (!leftToRightDiffs.isEmpty()) {
			sub.setTaskName("Merging left differences to right...");

			IBatchMerger merger = getBatchMerger();

			if (progressTracker != null) {
				progressTracker
						.startTracking(sub.split(leftToRightDiffs.size() * 19));
			}

			merger.copyAllLeftToRight(leftToRightDiffs, BasicMonitor
					.toMonitor(sub.split(leftToRightDiffs.size())));
		}

		if (!rightToLeftDiffs.isEmpty()) {
			sub.setTaskName("Merging right differences to left...");

			IBatchMerger merger = getBatchMerger();

			if (progressTracker != null) {
				progressTracker
						.startTracking(sub.split(rightToLeftDiffs.size() * 19));
			}

			merger.copyAllRightToLeft(rightToLeftDiffs, BasicMonitor
					.toMonitor(sub.split(rightToLeftDiffs.size())));
		}

		sub.done();
	}
}
