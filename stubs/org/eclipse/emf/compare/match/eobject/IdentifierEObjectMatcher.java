/* Stand-in for EMF Compare (org.eclipse.emf.compare.match.eobject.IdentifierEObjectMatcher), written for this project: only what the project calls. */
package org.eclipse.emf.compare.match.eobject;
import com.google.common.base.Function;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
/**
 * Only the ID function here; EMF Compare's class is itself a matcher.
 */
public class IdentifierEObjectMatcher {
	public static class DefaultIDFunction implements Function<EObject, String> {
		public String apply(EObject input) {
			String id = EcoreUtil.getID(input);
			return id == null && input.eResource() instanceof XMLResource resource ? resource.getID(input) : id;
		}
	}
}
