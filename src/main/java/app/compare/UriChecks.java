package app.compare;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.URIConverter;

/**
 * Checks on URIs.
 */
public final class UriChecks {

	private UriChecks() {
		// Cannot be instantiated
	}

	/**
	 * Whether the resource that the {@code uri} designates exists.
	 * 
	 * @param uri
	 *            a URI, with or without fragment
	 * @return whether its resource exists
	 */
	public static boolean isResolvable(URI uri) {
		return uri != null && URIConverter.INSTANCE.exists(uri.trimFragment(), null);
	}
}
