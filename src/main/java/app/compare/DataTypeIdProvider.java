/*
 * Gives each non-proxy DataTypeEObject its fragment ID; every other object, and proxies, get null.
 */
package app.compare;

import net.dalvavo.emf.common.ecore.DataTypeEObject;

import org.eclipse.emf.ecore.EObject;

public class DataTypeIdProvider extends AbstractIdProvider {

	public String idOf(EObject eObject) {
		return eObject instanceof DataTypeEObject && !eObject.eIsProxy()
				? fragmentId(eObject)
				: null;
	}

	@Override
	public String apply(EObject input) {
		return idOf(input);
	}

}
