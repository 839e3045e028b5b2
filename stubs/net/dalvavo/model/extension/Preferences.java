/* Stand-in for the vendor's extension model (net.dalvavo.model.extension.Preferences), written for this project: only what the project calls. */
package net.dalvavo.model.extension;

import org.eclipse.emf.ecore.EObject;

public interface Preferences extends EObject {
}
