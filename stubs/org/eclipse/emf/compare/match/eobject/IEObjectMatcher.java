/* Stand-in for EMF Compare (org.eclipse.emf.compare.match.eobject.IEObjectMatcher), written for this project: only what the project calls. */
package org.eclipse.emf.compare.match.eobject;
import java.util.Iterator;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.ecore.EObject;
public interface IEObjectMatcher {
	void createMatches(Comparison comparison, Iterator<? extends EObject> leftEObjects,
			Iterator<? extends EObject> rightEObjects, Iterator<? extends EObject> originEObjects, Monitor monitor);
}
