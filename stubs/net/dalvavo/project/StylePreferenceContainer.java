/* Stand-in for the vendor's project model (net.dalvavo.project.StylePreferenceContainer), written for this project: only what the project calls. */
package net.dalvavo.project;

import org.eclipse.emf.ecore.EObject;

public interface StylePreferenceContainer extends EObject {
}
