/* Stand-in for EMF Compare (org.eclipse.emf.compare.match.impl.MatchEngineFactoryImpl), written for this project: only what the project calls. */
package org.eclipse.emf.compare.match.impl;
import com.google.common.collect.Iterators;
import java.util.Collections;
import java.util.Iterator;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.match.IComparisonFactory;
import org.eclipse.emf.compare.match.IMatchEngine;
import org.eclipse.emf.compare.match.eobject.IEObjectMatcher;
import org.eclipse.emf.compare.scope.IComparisonScope;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
/**
 * The engine here only passes the covered objects to the matcher, whereas the library's default
 * engine also matches resources. This stub also lacks the library's check of whether a factory
 * applies to a scope.
 */
public class MatchEngineFactoryImpl implements IMatchEngine.Factory {
	private final IEObjectMatcher matcher;
	private final IComparisonFactory comparisonFactory;
	private int ranking;
	public MatchEngineFactoryImpl(IEObjectMatcher matcher, IComparisonFactory comparisonFactory) {
		this.matcher = matcher;
		this.comparisonFactory = comparisonFactory;
	}
	public IMatchEngine getMatchEngine() {
		return this::match;
	}
	public int getRanking() {
		return ranking;
	}
	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
	private Comparison match(IComparisonScope scope, Monitor monitor) {
		Comparison comparison = comparisonFactory.createComparison();
		comparison.setThreeWay(scope.getOrigin() != null);
		matcher.createMatches(comparison, objects(scope, scope.getLeft()), objects(scope, scope.getRight()),
				objects(scope, scope.getOrigin()), monitor);
		return comparison;
	}
	private static Iterator<EObject> objects(IComparisonScope scope, Notifier side) {
		if (side instanceof ResourceSet) {
			return Iterators.concat(Iterators.transform(scope.getCoveredResources((ResourceSet)side), scope::getCoveredEObjects));
		} else if (side instanceof Resource) {
			return scope.getCoveredEObjects((Resource)side);
		} else if (side instanceof EObject) {
			return Iterators.concat(Iterators.singletonIterator((EObject)side), scope.getChildren((EObject)side));
		}
		return Collections.emptyIterator();
	}
}
