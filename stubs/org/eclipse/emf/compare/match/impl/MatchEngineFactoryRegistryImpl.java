/* Stand-in for EMF Compare (org.eclipse.emf.compare.match.impl.MatchEngineFactoryRegistryImpl), written for this project: only what the project calls. */
package org.eclipse.emf.compare.match.impl;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.emf.compare.match.DefaultComparisonFactory;
import org.eclipse.emf.compare.match.DefaultEqualityHelperFactory;
import org.eclipse.emf.compare.match.IMatchEngine;
import org.eclipse.emf.compare.match.eobject.IdentifierEObjectMatcher;
import org.eclipse.emf.compare.scope.IComparisonScope;
public class MatchEngineFactoryRegistryImpl implements IMatchEngine.Factory.Registry {
	private final List<IMatchEngine.Factory> factories = new ArrayList<>();
	public static IMatchEngine.Factory.Registry createStandaloneInstance() {
		MatchEngineFactoryRegistryImpl registry = new MatchEngineFactoryRegistryImpl();
		IMatchEngine.Factory factory = new MatchEngineFactoryImpl(new IdentifierEObjectMatcher(),
				new DefaultComparisonFactory(new DefaultEqualityHelperFactory()));
		factory.setRanking(10);
		registry.add(factory);
		return registry;
	}
	public IMatchEngine.Factory getHighestRankingMatchEngineFactory(IComparisonScope scope) {
		IMatchEngine.Factory result = null;
		for (IMatchEngine.Factory factory : factories) {
			if (factory.isMatchEngineFactoryFor(scope) && (result == null || factory.getRanking() > result.getRanking())) {
				result = factory;
			}
		}
		return result;
	}
	public void add(IMatchEngine.Factory factory) {
		factories.add(factory);
	}
}
