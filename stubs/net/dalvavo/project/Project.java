/* Stand-in for the vendor's project model (net.dalvavo.project.Project), written for this project: only what the project calls. */
package net.dalvavo.project;

import org.eclipse.emf.common.util.URI;

public interface Project extends PreferenceContainer, StylePreferenceContainer {
	Project cag();

	URI getBaseUri();
}
