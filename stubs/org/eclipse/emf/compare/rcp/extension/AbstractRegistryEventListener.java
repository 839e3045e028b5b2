/* Stand-in for EMF Compare (org.eclipse.emf.compare.rcp.extension.AbstractRegistryEventListener), written for this project: only what the project calls. */
package org.eclipse.emf.compare.rcp.extension;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
/**
 * Unlike EMF Compare's class, this is no registry listener: it reads the extension point only when
 * readRegistry is called and never handles extensions added or removed.
 */
public abstract class AbstractRegistryEventListener {
	private final String namespace;
	private final String extensionPointID;
	private final ILog log;
	protected AbstractRegistryEventListener(String namespace, String extensionPointID, ILog log) {
		this.namespace = namespace;
		this.extensionPointID = extensionPointID;
		this.log = log;
	}
	public void readRegistry(IExtensionRegistry extensionRegistry) {
		IExtensionPoint point = extensionRegistry.getExtensionPoint(namespace, extensionPointID);
		for (IConfigurationElement element : point == null ? new IConfigurationElement[0] : point.getConfigurationElements()) {
			try {
				readElement(element);
			} catch (CoreException | RuntimeException e) {
				log.log(new Status(IStatus.ERROR, element.getContributor().getName(),
						"Invalid <" + element.getName() + "> in " + namespace + '.' + extensionPointID + ": " + e.getMessage(), e));
			}
		}
	}
	protected static int intAttribute(IConfigurationElement element, String name) {
		String value = element.getAttribute(name);
		if (value == null) {
			throw new IllegalArgumentException("missing attribute '" + name + "'");
		}
		return Integer.parseInt(value);
	}
	protected abstract void readElement(IConfigurationElement element) throws CoreException;
}
