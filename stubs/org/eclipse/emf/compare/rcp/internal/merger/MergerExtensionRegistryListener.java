/* Stand-in for EMF Compare (org.eclipse.emf.compare.rcp.internal.merger.MergerExtensionRegistryListener), written for this project: only what the project calls. */
package org.eclipse.emf.compare.rcp.internal.merger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.emf.compare.merge.IMerger;
import org.eclipse.emf.compare.rcp.extension.AbstractRegistryEventListener;
public class MergerExtensionRegistryListener extends AbstractRegistryEventListener {
	private final IMerger.Registry registry;
	public MergerExtensionRegistryListener(String pluginID, String extensionPointID, ILog log, IMerger.Registry registry) {
		super(pluginID, extensionPointID, log);
		this.registry = registry;
	}
	@Override
	protected void readElement(IConfigurationElement element) throws CoreException {
		if ("merger".equals(element.getName())) {
			int ranking = intAttribute(element, "ranking");
			IMerger merger = (IMerger)element.createExecutableExtension("class");
			merger.setRanking(ranking);
			registry.add(merger);
		}
	}
}
