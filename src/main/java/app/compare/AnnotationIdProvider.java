/*
 * Computes an ID for a non-proxy EAnnotation from its owning element's ID, its escaped source and
 * its position among annotations with the same source. Anything else gets null, as does an
 * annotation whose owner has no ID.
 */
package app.compare;

import com.google.common.escape.Escaper;
import com.google.common.net.UrlEscapers;

import java.util.Objects;

import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;

public class AnnotationIdProvider extends AbstractIdProvider {

	public String idOf(EObject eObject) {
		String result = null;

		if (eObject instanceof EAnnotation eAnn && !eObject.eIsProxy()) {
			EModelElement elt = eAnn.getEModelElement();
			String parentID = getID(elt);

			if (parentID != null) {
				int index = 0;
				String key = eAnn.getSource();

				// Only earlier siblings with an equal source are counted, so annotations with
				// sources A, B, A give the second A index 1 and the ID owner/A.1; a null source
				// becomes an empty segment, as in owner/.0.
				for (EAnnotation next : elt.getEAnnotations()) {
					if (next == eObject) {
						break;
					}

					if (Objects.equals(key, next.getSource())) {
						index++;
					}
				}

				// Escape it for use as a URL path segment
				Escaper escaper = UrlEscapers.urlPathSegmentEscaper();

				result = parentID + "/" + escaper.escape(Objects.toString(key, "")) + "." + index;
			}
		}

		return result;
	}

	@Override
	public String apply(EObject input) {
		return idOf(input);
	}
}
