/* Stand-in for the vendor's EMF helpers (net.dalvavo.emf.common.ecore.DataTypeEObject), written for this project: only what the project calls. */
package net.dalvavo.emf.common.ecore;

import org.eclipse.emf.ecore.EObject;

public interface DataTypeEObject extends EObject {
}
