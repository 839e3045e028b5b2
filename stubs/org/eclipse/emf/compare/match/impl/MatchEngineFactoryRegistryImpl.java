/* Stand-in for EMF Compare (org.eclipse.emf.compare.match.impl.MatchEngineFactoryRegistryImpl), written for this project: only what the project calls. */
package org.eclipse.emf.compare.match.impl;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.emf.compare.match.IMatchEngine;
/**
 * Starts empty, whereas the library's standalone instance comes with a default factory.
 */
public class MatchEngineFactoryRegistryImpl implements IMatchEngine.Factory.Registry {
	private final List<IMatchEngine.Factory> factories = new ArrayList<>();
	public static IMatchEngine.Factory.Registry createStandaloneInstance() {
		return new MatchEngineFactoryRegistryImpl();
	}
	public IMatchEngine.Factory getHighestRankingMatchEngineFactory() {
		IMatchEngine.Factory result = null;
		for (IMatchEngine.Factory factory : factories) {
			if (result == null || factory.getRanking() > result.getRanking()) {
				result = factory;
			}
		}
		return result;
	}
	public void add(IMatchEngine.Factory factory) {
		factories.add(factory);
	}
}
