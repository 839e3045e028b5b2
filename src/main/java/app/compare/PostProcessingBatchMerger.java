/*
 * Wraps another batch merger and, after it copies a set of diffs, runs each PostProcessor adapter
 * attached to each affected Comparison. Before the copy, dispatchCopy records, for each
 * comparison, all of its diffs not yet in a terminal state. After the copy, pruneDiffs keeps only
 * those that are now terminal and still inside the comparison, so the processors see the diffs
 * this call merged. Progress is sized as processors times surviving diffs and split per processor.
 */
package app.compare;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IProgressMonitorWithBlocking;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.internal.utils.ComparisonUtil;
import org.eclipse.emf.compare.merge.AbstractMerger;
import org.eclipse.emf.compare.merge.IBatchMerger;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A decorator batch merger that post-processes merged changes using adapted
 * {@link PostProcessor diff processors}.
 *
 */
public class PostProcessingBatchMerger implements IBatchMerger {

    /**
     * The decorated batch merger.
     */
    protected IBatchMerger delegate;

    /**
     * The default constructor.
     *
     * @param delegate
     *            the decorated batch merger.
     */
    public PostProcessingBatchMerger(IBatchMerger delegate) {
        this.delegate = delegate;
    }

    /**
     * @see org.eclipse.emf.compare.merge.IBatchMerger#copyAllLeftToRight(Iterable<? extends Diff>,
     *      Monitor)
     */
    @Override
    public void copyAllLeftToRight(Iterable<? extends Diff> differences, Monitor monitor) {
        dispatchCopy(differences, false, monitor);
    }

    /**
     * @see org.eclipse.emf.compare.merge.IBatchMerger#copyAllRightToLeft(Iterable<? extends Diff>,
     *      Monitor)
     */
    @Override
    public void copyAllRightToLeft(Iterable<? extends Diff> differences, Monitor monitor) {
        dispatchCopy(differences, true, monitor);
    }

    /**
     * Dispatches actual copy of the input differences to underlying delegate and
     * post-process them afterwards.
     *
     * @param differences
     *            the different changes to copy.
     * @param rightToLeft
     *            <code>true</code> if copy goes from right to left resource,
     *            <code>false</code> otherwise.
     * @param monitor
     *            the progress monitor to use.
     */
    private void dispatchCopy(Iterable<? extends Diff> differences, boolean rightToLeft, Monitor monitor) {
        // Keyed by identity, so each Comparison instance gets one group regardless of equals.
        final Map<Comparison, List<Diff>> groupedByComparison = new IdentityHashMap<>();

        final Iterator<? extends Diff> iterator = differences.iterator();
        while (iterator.hasNext()) {
            final Diff next = iterator.next();
            final Comparison comparison = ComparisonUtil.getComparison(next);
            List<Diff> group = new ArrayList<>();
            // putIfAbsent returns null only the first time a comparison is seen; later diffs of
            // the same comparison reuse the stored list, and the fresh one is dropped.
            List<Diff> current = groupedByComparison.putIfAbsent(comparison, group);
            if (current == null) {
                /*
                 * This is a comparison we haven't found in any diff yet. Add it to the result now and populate its
                 * differences while iterating.
                 */
                current = group;
                // Gathers each pending diff of the whole comparison, not only the ones passed in,
                // so diffs the delegate merges along with the requested ones also reach the
                // processors.
                final Iterator<Diff> diffs = comparison.getDifferences().iterator();
                while (diffs.hasNext()) {
                    final Diff candidate = diffs.next();
                    if (!AbstractMerger.isInTerminalState(candidate)) {
                        current.add(candidate);
                    }
                }
            }
        }

        // The snapshot has to be taken before this call, because afterwards the newly merged diffs
        // are terminal and could not be told apart from those merged earlier.
        if (rightToLeft) {
            delegate.copyAllRightToLeft(differences, monitor);
        } else {
            delegate.copyAllLeftToRight(differences, monitor);
        }

        int processorCount = 0;
        for (Map.Entry<Comparison, List<Diff>> byComparison : groupedByComparison.entrySet()) {
            Comparison comparison = byComparison.getKey();
            final List<Diff> diffs = byComparison.getValue();

            pruneDiffs(comparison, diffs);

            // Example: two PostProcessor adapters and three surviving diffs add 6 units. The loop
            // below consumes the same amount, one split of diffs.size() per processor.
            processorCount += comparison.eAdapters().stream()
                    .filter(adapter -> adapter.isAdapterForType(PostProcessor.class)
                    && adapter instanceof PostProcessor)
                    .count() * diffs.size();
        }

        // A null Monitor gives a null IProgressMonitor, which SubMonitor.convert accepts.
        IProgressMonitor progress = monitor == null ? null : BasicMonitor.toIProgressMonitor(monitor);
        final SubMonitor subMonitor = SubMonitor.convert(progress);

        subMonitor.beginTask("Invoking post-processors.", processorCount);

        for (Map.Entry<Comparison, List<Diff>> byComparison : groupedByComparison.entrySet()) {
            final Comparison comparison = byComparison.getKey();
            final List<Diff> diffs = byComparison.getValue();

            int workCount = diffs.size();

            final Iterator<Adapter> adapters = comparison.eAdapters().iterator();
            while (adapters.hasNext()) {
                final Adapter next = adapters.next();
                if (next.isAdapterForType(PostProcessor.class) && next instanceof PostProcessor) {
                    final IProgressMonitorWithBlocking split = subMonitor.split(workCount);
                    final Monitor trueMonitor = BasicMonitor.toMonitor(split);

                    // Pruned again before each processor, so a diff that a previous processor
                    // removed from the comparison or took out of a terminal state is not passed
                    // on.
                    pruneDiffs(comparison, diffs);

                    final PostProcessor processor = (PostProcessor) next;
                    if (rightToLeft) {
                        processor.postProcessRightToLeft(comparison, diffs, trueMonitor);
                    } else {
                        processor.postProcessLeftToRight(comparison, diffs, trueMonitor);
                    }
                }
            }
        }
    }

    private boolean pruneDiffs(Comparison comparison, List<Diff> diffs) {
        // Removes a diff that is not terminal or is no longer contained under the comparison. The
        // returned flag tells whether anything was removed; callers ignore it.
        return diffs.removeIf(
                diff -> !AbstractMerger.isInTerminalState(diff) || !EcoreUtil.isAncestor(comparison, diff));
    }

}
