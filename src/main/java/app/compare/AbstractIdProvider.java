package app.compare;

import com.google.common.escape.Escaper;
import com.google.common.net.UrlEscapers;

import java.util.List;
import java.util.Objects;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Abstract supertype of ID function implementations.
 *
 */
public abstract class AbstractIdProvider implements IdFunction {

	protected CompositeIdProvider parent;

	@Override
	public CompositeIdProvider getRoot() {
		return this.parent == null ? null : this.parent.getRoot();
	}

	@Override
	public void setRoot(CompositeIdProvider root) {
		this.parent = root;
	}

	protected String getID(EObject eObject) {
		CompositeIdProvider root = getRoot();

		return root != null ? root.idOf(eObject) : null;
	}

	/**
	 * Constructs an ID based simply upon the URI fragment relative to the containing object's own
	 * ID.
	 *
	 * @param eObject
	 *            an object for which to compute the fragment-based ID
	 */
	protected String fragmentId(EObject eObject) {
		EObject parent = eObject.eContainer();
		String result = getID(parent);

		if (result != null && parent instanceof InternalEObject iparent) {
			EStructuralFeature feature = eObject.eContainingFeature();
			String segment = iparent.eURIFragmentSegment(feature, eObject);

			return result + "/" + segment;
		}

		return null;
	}

	/**
	 * Constructs an ID from an object's container and single-valued attribute.
	 * 
	 * @param eObject
	 *            the object for which to construct an ID
	 * @param feature
	 *            the attribute feature to include in the ID, as a fallback for objects that do not
	 *            have a proper identifier
	 * 
	 * @return the object's ID, based on the attribute feature, or {@code null} if none is
	 *         available
	 */
	protected String attributeId(EObject eObject, EAttribute feature) {
		assert !feature.isMany() : "must be single-valued attribute";

		// Check for parent and containment feature
		EObject container = eObject.eContainer();
		EReference containmentFeature = eObject.eContainmentFeature();

		String parentID = getID(container);
		if (parentID != null && containmentFeature != null && containmentFeature.isMany()) {
			int index = 0;
			EDataType type = feature.getEAttributeType();
			String baseValue = convertToString(type, eObject.eGet(feature));
			Object value = baseValue;

			for (Object next : (List<?>) container.eGet(containmentFeature, false)) {
				if (next == eObject) {
					break;
				}

				if (feature.getEContainingClass().isInstance(next)
						&& Objects.equals(value, convertToString(type, ((EObject) next).eGet(feature)))) {
					index++;
				}
			}

			// Embed the feature's own value in the ID
			StringBuilder buf = new StringBuilder();

			buf.append(parentID).append("/@").append(containmentFeature.getName());
			if (baseValue != null) {
				// Escape it for use as a URL path segment
				Escaper escaper = UrlEscapers.urlPathSegmentEscaper();
				buf.append('[').append(escaper.escape(baseValue)).append(']');
			}
			buf.append('.').append(index);

			return buf.toString();
		}

		return null;
	}

	protected String convertToString(EDataType dataType, Object value) {
		String result = EcoreUtil.convertToString(dataType, value);

		return dataType.getInstanceClass() == String.class
				? Objects.toString(result, "") // Use empty string rather than null
				: result;
	}

	/**
	 * Constructs an ID from an object's container and single-valued reference.
	 * 
	 * @param eObject
	 *            the object for which to construct an ID
	 * @param feature
	 *            the reference feature to include in the ID, as a fallback for objects that do not
	 *            have a proper identifier
	 * 
	 * @return the object's ID, based on the reference feature, or {@code null} if none is available
	 */
	protected String referenceId(EObject eObject, EReference feature) {
		assert !feature.isMany() : "must be single-valued reference";

		// Check for parent and containment feature
		EObject container = eObject.eContainer();
		EReference containmentFeature = eObject.eContainmentFeature();

		String parentID = getID(container);
		if (parentID != null && containmentFeature != null && containmentFeature.isMany()) {
			int index = 0;
			EObject target = (EObject) eObject.eGet(feature);

			for (Object next : (List<?>) container.eGet(containmentFeature, false)) {
				if (next == eObject) {
					break;
				}

				if (feature.getEContainingClass().isInstance(next)
						&& target == ((EObject) next).eGet(feature)) {
					index++;
				}
			}

			// Embed the referenced object's ID in the ID
			String targetID = getID(target);
			StringBuilder buf = new StringBuilder();

			buf.append(parentID).append("/@").append(containmentFeature.getName());
			if (targetID != null) {
				// Escape it for use as a URL path segment
				Escaper escaper = UrlEscapers.urlPathSegmentEscaper();
				buf.append('[').append(escaper.escape(targetID)).append(']');
			}
			buf.append('.').append(index);

			return buf.toString();
		}

		return null;
	}
}
