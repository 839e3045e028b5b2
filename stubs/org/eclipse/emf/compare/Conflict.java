/* Stand-in for EMF Compare (org.eclipse.emf.compare.Conflict), written for this project: only what the project calls. */
package org.eclipse.emf.compare;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
public interface Conflict extends EObject {
	ConflictKind getKind();
	void setKind(ConflictKind value);
	EList<Diff> getDifferences();
}
