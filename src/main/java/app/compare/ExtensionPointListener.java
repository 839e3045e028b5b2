package app.compare;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * Reads the contributions to an extension point, those already in the registry and those added
 * later.
 */
public abstract class ExtensionPointListener implements IRegistryEventListener {

	protected ExtensionPointListener(IExtensionRegistry registry, String pluginId, String extensionPoint) {
		final IExtensionPoint point = registry.getExtensionPoint(pluginId, extensionPoint);
		if (point != null) {
			added(point.getExtensions());
		}
		registry.addListener(this, pluginId + "." + extensionPoint); //$NON-NLS-1$
	}

	/**
	 * Reads one top-level element of a contribution.
	 */
	protected abstract void readElement(IConfigurationElement element);

	@Override
	public void added(IExtension[] extensions) {
		for (IExtension extension : extensions) {
			for (IConfigurationElement element : extension.getConfigurationElements()) {
				readElement(element);
			}
		}
	}

	@Override
	public void removed(IExtension[] extensions) {
		// What was read stays
	}

	@Override
	public void added(IExtensionPoint[] extensionPoints) {
		// Only extensions are read
	}

	@Override
	public void removed(IExtensionPoint[] extensionPoints) {
		// Only extensions are read
	}

	protected void logError(IConfigurationElement element, String message) {
		EcorePlugin.INSTANCE.log(new Status(IStatus.ERROR, element.getContributor().getName(),
				element.getDeclaringExtension().getExtensionPointUniqueIdentifier() + ", element " //$NON-NLS-1$
						+ element.getName() + ": " + message)); //$NON-NLS-1$
	}

	protected void logMissingAttribute(IConfigurationElement element, String attributeName) {
		logError(element, "missing attribute " + attributeName); //$NON-NLS-1$
	}
}
