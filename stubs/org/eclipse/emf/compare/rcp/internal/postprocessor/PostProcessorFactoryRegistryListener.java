/* Stand-in for EMF Compare (org.eclipse.emf.compare.rcp.internal.postprocessor.PostProcessorFactoryRegistryListener), written for this project: only what the project calls. */
package org.eclipse.emf.compare.rcp.internal.postprocessor;
import java.util.regex.Pattern;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.emf.compare.postprocessor.BasicPostProcessorDescriptorImpl;
import org.eclipse.emf.compare.postprocessor.IPostProcessor;
import org.eclipse.emf.compare.rcp.extension.AbstractRegistryEventListener;
import org.eclipse.emf.compare.rcp.internal.extension.IItemRegistry;
public class PostProcessorFactoryRegistryListener extends AbstractRegistryEventListener {
	private final IItemRegistry<IPostProcessor.Descriptor> registry;
	public PostProcessorFactoryRegistryListener(String pluginID, String extensionPointID, ILog log,
			IItemRegistry<IPostProcessor.Descriptor> registry) {
		super(pluginID, extensionPointID, log);
		this.registry = registry;
	}
	@Override
	protected void readElement(IConfigurationElement element) throws CoreException {
		if ("processor".equals(element.getName())) {
			int ordinal = intAttribute(element, "ordinal");
			BasicPostProcessorDescriptorImpl descriptor = new BasicPostProcessorDescriptorImpl(
					(IPostProcessor)element.createExecutableExtension("class"), pattern(element, "nsURI"),
					pattern(element, "resourceURI"));
			descriptor.setOrdinal(ordinal);
			registry.add(PostProcessorRegistryImpl.item(element.getAttribute("class"), descriptor));
		}
	}
	private static Pattern pattern(IConfigurationElement element, String name) {
		IConfigurationElement[] children = element.getChildren(name);
		return children.length == 0 ? null : Pattern.compile(children[0].getAttribute("value"));
	}
}
