/* Stand-in for EMF Compare (org.eclipse.emf.compare.impl.ReferenceChangeImpl), written for this project: only what the project calls. */
package org.eclipse.emf.compare.impl;
import org.eclipse.emf.compare.ComparePackage.Literals;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
public class ReferenceChangeImpl extends DiffImpl implements ReferenceChange {
	@Override
	protected EClass eStaticClass() {
		return Literals.REFERENCE_CHANGE;
	}
	public EReference getReference() {
		return (EReference)eGet(Literals.REFERENCE_CHANGE__REFERENCE);
	}
	public void setReference(EReference value) {
		eSet(Literals.REFERENCE_CHANGE__REFERENCE, value);
	}
	public EObject getValue() {
		return (EObject)eGet(Literals.REFERENCE_CHANGE__VALUE);
	}
	public void setValue(EObject value) {
		eSet(Literals.REFERENCE_CHANGE__VALUE, value);
	}
}
