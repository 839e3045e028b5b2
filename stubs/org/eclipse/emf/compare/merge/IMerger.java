/* Stand-in for EMF Compare (org.eclipse.emf.compare.merge.IMerger), written for this project: only what the project calls. */
package org.eclipse.emf.compare.merge;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Diff;
public interface IMerger {
	boolean isMergerFor(Diff target);
	int getRanking();
	void setRanking(int ranking);
	void setRegistry(Registry registry);
	void copyLeftToRight(Diff target, Monitor monitor);
	void copyRightToLeft(Diff target, Monitor monitor);
	interface Registry {
		IMerger getHighestRankingMerger(Diff target);
		Collection<IMerger> getMergers(Diff target);
		IMerger add(IMerger merger);
		IMerger remove(String className);
		void clear();
	}
	interface Registry2 extends Registry {
		Iterator<IMerger> getMergersByRankDescending(Diff target, IMergeCriterion criterion);
	}
	class RegistryImpl implements Registry2 {
		private final Map<String, IMerger> mergers = new LinkedHashMap<>();
		public IMerger getHighestRankingMerger(Diff target) {
			Iterator<IMerger> it = getMergersByRankDescending(target, null);
			return it.hasNext() ? it.next() : null;
		}
		public Collection<IMerger> getMergers(Diff target) {
			return mergers.values().stream().filter(m -> m.isMergerFor(target)).toList();
		}
		/**
		 * The criterion is ignored, so every merger for the diff comes back, whereas the library's
		 * registry also drops mergers that do not support the criterion.
		 */
		public Iterator<IMerger> getMergersByRankDescending(Diff target, IMergeCriterion criterion) {
			return getMergers(target).stream().sorted(Comparator.comparingInt(IMerger::getRanking).reversed()).iterator();
		}
		public IMerger add(IMerger merger) {
			merger.setRegistry(this);
			return mergers.put(merger.getClass().getName(), merger);
		}
		public IMerger remove(String className) {
			return mergers.remove(className);
		}
		public void clear() {
			mergers.clear();
		}
	}
}
