/* Stand-in for the vendor's project model (net.dalvavo.project.ProjectFinder), written for this project: only what the project calls. */
package net.dalvavo.project;

import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

public final class ProjectFinder {
	public static Project find(EObject context, EObject object) {
		Resource c = context.eResource(), r = object.eResource();
		if (c == null || r == null) {
			return null;
		}
		String uri = r.getURI().toString();
		for (Resource res : c.getResourceSet() == null ? List.of(c) : c.getResourceSet().getResources()) {
			for (EObject root : res.getContents()) {
				URI base = root instanceof Project p ? p.getBaseUri() : null;
				if (base != null && uri.startsWith(base.toString())) {
					return (Project) root;
				}
			}
		}
		return null;
	}
}
