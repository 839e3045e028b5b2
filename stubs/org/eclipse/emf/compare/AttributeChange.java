/* Stand-in for EMF Compare (org.eclipse.emf.compare.AttributeChange), written for this project: only what the project calls. */
package org.eclipse.emf.compare;
import org.eclipse.emf.ecore.EAttribute;
public interface AttributeChange extends Diff {
	EAttribute getAttribute();
	void setAttribute(EAttribute value);
	Object getValue();
	void setValue(Object value);
}
