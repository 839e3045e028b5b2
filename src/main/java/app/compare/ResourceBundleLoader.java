package app.compare;

import org.eclipse.emf.ecore.plugin.EcorePlugin;
import org.eclipse.osgi.util.NLS;

/**
 * Loads the message bundles of NLS accessor classes.
 */
public final class ResourceBundleLoader {

	private ResourceBundleLoader() {
		// Cannot be instantiated
	}

	/**
	 * Fills the static message fields of the {@code type} from the properties {@code bundle}.
	 * 
	 * @param bundle
	 *            the base name of the properties bundle
	 * @param type
	 *            the NLS accessor class
	 * @param component
	 *            the component to name in the log when the bundle is missing
	 */
	public static void initializeMessages(String bundle, Class<?> type, String component) {
		if (type.getClassLoader().getResource(bundle.replace('.', '/') + ".properties") == null) { //$NON-NLS-1$
			EcorePlugin.INSTANCE.log("Missing messages of " + component + ": " + bundle); //$NON-NLS-1$ //$NON-NLS-2$
		}
		NLS.initializeMessages(bundle, type);
	}
}
