/* Stand-in for EMF Compare (org.eclipse.emf.compare.merge.DelegatingMerger), written for this project: only what the project calls. */
package org.eclipse.emf.compare.merge;
import java.util.HashMap;
import java.util.Map;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Diff;
public class DelegatingMerger {
	private final IMerger merger;
	private final IMergeCriterion criterion;
	public DelegatingMerger(IMerger merger, IMergeCriterion criterion) {
		this.merger = merger;
		this.criterion = criterion;
	}
	public void copyLeftToRight(Diff target, Monitor monitor) {
		copy(target, false, monitor);
	}
	public void copyRightToLeft(Diff target, Monitor monitor) {
		copy(target, true, monitor);
	}
	void copy(Diff target, boolean rightToLeft, Monitor monitor) {
		Map<Object, Object> options = merger instanceof AbstractMerger m ? m.getMergeOptions() : new HashMap<>();
		Object previous = options.put(AbstractMerger.CRITERION, criterion);
		try {
			AbstractMerger.copy(merger, target, rightToLeft, monitor);
		} finally {
			options.put(AbstractMerger.CRITERION, previous);
		}
	}
}
