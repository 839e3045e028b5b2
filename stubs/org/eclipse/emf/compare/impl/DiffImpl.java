/* Stand-in for EMF Compare (org.eclipse.emf.compare.impl.DiffImpl), written for this project: only what the project calls. */
package org.eclipse.emf.compare.impl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.compare.ComparePackage.Literals;
import org.eclipse.emf.compare.Conflict;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.DifferenceState;
import org.eclipse.emf.compare.Equivalence;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EStructuralFeature.Setting;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
public class DiffImpl extends MinimalEObjectImpl.Container implements Diff {
	@Override
	protected EClass eStaticClass() {
		return Literals.DIFF;
	}
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}
	@Override
	public Setting eSetting(EStructuralFeature feature) {
		boolean subclassFeature = feature.isMany() && eClass().getFeatureID(feature) >= Literals.DIFF.getFeatureCount();
		return subclassFeature ? (Setting)eGet(feature) : super.eSetting(feature);
	}
	@SuppressWarnings("unchecked")
	private EList<Diff> list(EStructuralFeature feature) {
		return (EList<Diff>)eGet(feature);
	}
	public Match basicGetMatch() {
		return eContainer() instanceof Match m ? m : null;
	}
	public Match getMatch() {
		return basicGetMatch();
	}
	public EList<Diff> getRequires() {
		return list(Literals.DIFF__REQUIRES);
	}
	public EList<Diff> getRequiredBy() {
		return list(Literals.DIFF__REQUIRED_BY);
	}
	public EList<Diff> getImplies() {
		return list(Literals.DIFF__IMPLIES);
	}
	public EList<Diff> getImpliedBy() {
		return list(Literals.DIFF__IMPLIED_BY);
	}
	public EList<Diff> getRefines() {
		return list(Literals.DIFF__REFINES);
	}
	public EList<Diff> getRefinedBy() {
		return list(Literals.DIFF__REFINED_BY);
	}
	public DifferenceKind getKind() {
		return (DifferenceKind)eGet(Literals.DIFF__KIND);
	}
	public void setKind(DifferenceKind value) {
		eSet(Literals.DIFF__KIND, value);
	}
	public DifferenceSource getSource() {
		return (DifferenceSource)eGet(Literals.DIFF__SOURCE);
	}
	public void setSource(DifferenceSource value) {
		eSet(Literals.DIFF__SOURCE, value);
	}
	public DifferenceState getState() {
		return (DifferenceState)eGet(Literals.DIFF__STATE);
	}
	public void setState(DifferenceState value) {
		eSet(Literals.DIFF__STATE, value);
	}
	public Equivalence getEquivalence() {
		return (Equivalence)eGet(Literals.DIFF__EQUIVALENCE);
	}
	public Conflict getConflict() {
		return (Conflict)eGet(Literals.DIFF__CONFLICT);
	}
}
