/* Stand-in for EMF Compare (org.eclipse.emf.compare.merge.BatchMerger), written for this project: only what the project calls. */
package org.eclipse.emf.compare.merge;
import java.util.LinkedHashMap;
import java.util.Map;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Diff;
public class BatchMerger implements IBatchMerger {
	private final IMerger.Registry registry;
	public BatchMerger(IMerger.Registry registry) {
		this.registry = registry;
	}
	public void copyAllLeftToRight(Iterable<? extends Diff> differences, Monitor monitor) {
		copyAll(differences, false, monitor);
	}
	public void copyAllRightToLeft(Iterable<? extends Diff> differences, Monitor monitor) {
		copyAll(differences, true, monitor);
	}
	private void copyAll(Iterable<? extends Diff> differences, boolean rightToLeft, Monitor monitor) {
		Map<Diff, IMerger> mergers = new LinkedHashMap<>();
		for (Diff diff : differences) {
			if (!AbstractMerger.isInTerminalState(diff)) {
				mergers.put(diff, registry.getHighestRankingMerger(diff));
			}
		}
		mergers.forEach((diff, merger) -> {
			if (!AbstractMerger.isInTerminalState(diff)) {
				AbstractMerger.copy(merger, diff, rightToLeft, monitor);
			}
		});
	}
}
