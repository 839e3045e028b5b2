/* Stand-in for the vendor's project model (net.dalvavo.project.j), written for this project: only what the project calls. */
package net.dalvavo.project;

import net.dalvavo.emf.common.ecore.EObjectHelper;

import org.eclipse.emf.ecore.EObject;

public final class j {
	public static Project z(EObject object) {
		Project p = EObjectHelper.getObjectOfType(Project.class, object);
		if (p == null) {
			p = ProjectFinder.find(object, object);
		}
		while (p != null && p.cag() != null) {
			p = p.cag();
		}
		return p;
	}
}
