/* Stand-in for EMF Compare (org.eclipse.emf.compare.impl.MatchImpl), written for this project: only what the project calls. */
package org.eclipse.emf.compare.impl;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.compare.ComparePackage.Literals;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.internal.utils.ComparisonUtil;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
public class MatchImpl extends MinimalEObjectImpl.Container implements Match {
	@Override
	protected EClass eStaticClass() {
		return Literals.MATCH;
	}
	/**
	 * Returning 0 makes every feature dynamic, so left, right, origin, submatches and differences
	 * live in reflective settings reached through eGet and eSet, unlike the generated EMF class,
	 * which keeps them in fields.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}
	public Comparison getComparison() {
		return ComparisonUtil.getComparison(this);
	}
	public EObject getLeft() {
		return (EObject)eGet(Literals.MATCH__LEFT);
	}
	public void setLeft(EObject value) {
		eSet(Literals.MATCH__LEFT, value);
	}
	public EObject getRight() {
		return (EObject)eGet(Literals.MATCH__RIGHT);
	}
	public void setRight(EObject value) {
		eSet(Literals.MATCH__RIGHT, value);
	}
	public EObject getOrigin() {
		return (EObject)eGet(Literals.MATCH__ORIGIN);
	}
	public void setOrigin(EObject value) {
		eSet(Literals.MATCH__ORIGIN, value);
	}
	@SuppressWarnings("unchecked")
	public EList<Match> getSubmatches() {
		return (EList<Match>)eGet(Literals.MATCH__SUBMATCHES);
	}
	@SuppressWarnings("unchecked")
	public EList<Diff> getDifferences() {
		return (EList<Diff>)eGet(Literals.MATCH__DIFFERENCES);
	}
	public Iterable<Diff> getAllDifferences() {
		List<Diff> all = new ArrayList<>(getDifferences());
		getSubmatches().forEach(m -> m.getAllDifferences().forEach(all::add));
		return all;
	}
}
