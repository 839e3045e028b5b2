/* Stand-in for EMF Compare (org.eclipse.emf.compare.match.IMatchEngine), written for this project: only what the project calls. */
package org.eclipse.emf.compare.match;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.scope.IComparisonScope;
public interface IMatchEngine {
	Comparison match(IComparisonScope scope, Monitor monitor);
	interface Factory {
		IMatchEngine getMatchEngine();
		int getRanking();
		void setRanking(int ranking);
		interface Registry {
			Factory getHighestRankingMatchEngineFactory();
			void add(Factory factory);
		}
	}
}
