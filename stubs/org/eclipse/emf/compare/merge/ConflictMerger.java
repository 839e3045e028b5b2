/* Stand-in for EMF Compare (org.eclipse.emf.compare.merge.ConflictMerger), written for this project: only what the project calls. */
package org.eclipse.emf.compare.merge;
import java.util.Iterator;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.ConflictKind;
import org.eclipse.emf.compare.Diff;
public class ConflictMerger extends AbstractMerger {
	public boolean isMergerFor(Diff target) {
		return target.getConflict() != null && target.getConflict().getKind() == ConflictKind.REAL;
	}
	@Override
	void merge(Diff diff, boolean rightToLeft, Monitor monitor) {
		if (isInTerminalState(diff)) {
			return;
		}
		for (Diff rejected : getDirectResultingRejections(diff, rightToLeft)) {
			getMergerDelegate(rejected).copy(rejected, rightToLeft, monitor);
		}
		getMergerDelegate(diff).copy(diff, rightToLeft, monitor);
	}
	protected DelegatingMerger getMergerDelegate(Diff diff) {
		IMergeCriterion criterion = (IMergeCriterion)getMergeOptions().get(CRITERION);
		Iterator<IMerger> mergers = ((IMerger.Registry2)getRegistry()).getMergersByRankDescending(diff, criterion);
		while (mergers.hasNext()) {
			IMerger merger = mergers.next();
			if (!(merger instanceof ConflictMerger)) {
				return new DelegatingMerger(merger, criterion);
			}
		}
		throw new IllegalStateException("No merger found for diff " + diff.getClass().getSimpleName());
	}
}
