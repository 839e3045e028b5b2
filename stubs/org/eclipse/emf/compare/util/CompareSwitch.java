/* Stand-in for EMF Compare (org.eclipse.emf.compare.util.CompareSwitch), written for this project: only what the project calls. */
package org.eclipse.emf.compare.util;
import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.ComparePackage;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.ResourceAttachmentChange;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;
public class CompareSwitch<T> extends Switch<T> {
	@Override
	protected boolean isSwitchFor(EPackage ePackage) {
		return ePackage == ComparePackage.eINSTANCE;
	}
	/**
	 * Dispatches by instanceof and ignores classifierID, unlike the generated EMF switch; only the
	 * Diff cases are present.
	 */
	@Override
	protected T doSwitch(int classifierID, EObject object) {
		T result = null;
		if (object instanceof ReferenceChange rc) {
			result = caseReferenceChange(rc);
		} else if (object instanceof AttributeChange ac) {
			result = caseAttributeChange(ac);
		} else if (object instanceof ResourceAttachmentChange rac) {
			result = caseResourceAttachmentChange(rac);
		}
		if (result == null && object instanceof Diff d) {
			result = caseDiff(d);
		}
		return result != null ? result : defaultCase(object);
	}
	public T caseDiff(Diff object) {
		return null;
	}
	public T caseReferenceChange(ReferenceChange object) {
		return null;
	}
	public T caseAttributeChange(AttributeChange object) {
		return null;
	}
	public T caseResourceAttachmentChange(ResourceAttachmentChange object) {
		return null;
	}
}
