/* Stand-in for EMF Compare (org.eclipse.emf.compare.impl.AttributeChangeImpl), written for this project: only what the project calls. */
package org.eclipse.emf.compare.impl;
import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.ComparePackage.Literals;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
public class AttributeChangeImpl extends DiffImpl implements AttributeChange {
	@Override
	protected EClass eStaticClass() {
		return Literals.ATTRIBUTE_CHANGE;
	}
	public EAttribute getAttribute() {
		return (EAttribute)eGet(Literals.ATTRIBUTE_CHANGE__ATTRIBUTE);
	}
	public void setAttribute(EAttribute value) {
		eSet(Literals.ATTRIBUTE_CHANGE__ATTRIBUTE, value);
	}
	public Object getValue() {
		return eGet(Literals.ATTRIBUTE_CHANGE__VALUE);
	}
	public void setValue(Object value) {
		eSet(Literals.ATTRIBUTE_CHANGE__VALUE, value);
	}
}
