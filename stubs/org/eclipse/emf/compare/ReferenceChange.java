/* Stand-in for EMF Compare (org.eclipse.emf.compare.ReferenceChange), written for this project: only what the project calls. */
package org.eclipse.emf.compare;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
public interface ReferenceChange extends Diff {
	EReference getReference();
	void setReference(EReference value);
	EObject getValue();
	void setValue(EObject value);
}
