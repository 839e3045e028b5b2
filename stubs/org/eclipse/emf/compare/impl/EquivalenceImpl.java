/* Stand-in for EMF Compare (org.eclipse.emf.compare.impl.EquivalenceImpl), written for this project: only what the project calls. */
package org.eclipse.emf.compare.impl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.compare.ComparePackage.Literals;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.Equivalence;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
public class EquivalenceImpl extends MinimalEObjectImpl.Container implements Equivalence {
	@Override
	protected EClass eStaticClass() {
		return Literals.EQUIVALENCE;
	}
	/**
	 * Zero leaves every feature dynamic via eGet/eSet; generated EMF classes use fields.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}
	@SuppressWarnings("unchecked")
	public EList<Diff> getDifferences() {
		return (EList<Diff>)eGet(Literals.EQUIVALENCE__DIFFERENCES);
	}
}
