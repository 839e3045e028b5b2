/* Stand-in for the vendor's extension model (net.dalvavo.model.extension.ExtraInfo), written for this project: only what the project calls. */
package net.dalvavo.model.extension;

import org.eclipse.emf.ecore.EObject;

public interface ExtraInfo extends EObject {
	EObject getOwner();

	String getDefinition();
}
