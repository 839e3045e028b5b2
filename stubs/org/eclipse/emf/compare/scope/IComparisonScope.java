/* Stand-in for EMF Compare (org.eclipse.emf.compare.scope.IComparisonScope), written for this project: only what the project calls. */
package org.eclipse.emf.compare.scope;
import java.util.Iterator;
import java.util.Set;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
public interface IComparisonScope {
	Notifier getLeft();
	Notifier getRight();
	Notifier getOrigin();
	Iterator<Resource> getCoveredResources(ResourceSet resourceSet);
	Iterator<EObject> getCoveredEObjects(Resource resource);
	Iterator<EObject> getChildren(EObject eObject);
	Set<String> getNsURIs();
	Set<String> getResourceURIs();
}
