/*
 * Identifies a non-proxy map-entry object held in a many-valued containment feature. The ID is
 * built from the parent ID, the feature name, the key and a count of earlier entries with the same
 * key. It returns null otherwise, including when the container has no ID.
 */
package app.compare;

import com.google.common.escape.Escaper;
import com.google.common.net.UrlEscapers;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

public class EntryIdProvider extends AbstractIdProvider {

	public String idOf(EObject eObject) {
		String result = null;

		if (eObject instanceof Map.Entry && !eObject.eIsProxy()) {
			// Check for parent and containment feature
			EObject container = eObject.eContainer();
			EReference containmentFeature = eObject.eContainmentFeature();

			String parentID = getID(container);
			if (parentID != null && containmentFeature != null && containmentFeature.isMany()) {
				int index = 0;
				Object key = ((Map.Entry<?, ?>) eObject).getKey();

				// The list is read without resolving proxies; with keys x, y, x in a feature named
				// details, the third entry gets parent/@details[x].1.
				for (Object next : (List<?>) container.eGet(containmentFeature, false)) {
					if (next == eObject) {
						break;
					}

					if (next instanceof Map.Entry && Objects.equals(key, ((Map.Entry<?, ?>) next).getKey())) {
						index++;
					}
				}

				String keyPart = keyId(eObject, key);

				result = parentID + "/@" + containmentFeature.getName() + "[" + keyPart + "]." + index;
			}
		}

		return result;
	}

	private String keyId(EObject eObject, Object key) {
		// A key that is an EObject held by a reference feature named key is identified by its own
		// ID; other keys are escaped as text, with a null key becoming empty.
		if (key instanceof EObject eKey
				&& eObject.eClass().getEStructuralFeature("key") instanceof EReference) {
			return getID(eKey);
		}

		// Escape it for use as a URL path segment
		Escaper escaper = UrlEscapers.urlPathSegmentEscaper();

		return escaper.escape(Objects.toString(key, ""));
	}

	@Override
	public String apply(EObject input) {
		return idOf(input);
	}
}
