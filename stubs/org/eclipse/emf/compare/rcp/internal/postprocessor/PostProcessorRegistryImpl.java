/* Stand-in for EMF Compare (org.eclipse.emf.compare.rcp.internal.postprocessor.PostProcessorRegistryImpl), written for this project: only what the project calls. */
package org.eclipse.emf.compare.rcp.internal.postprocessor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import org.eclipse.emf.compare.postprocessor.IPostProcessor;
import org.eclipse.emf.compare.postprocessor.IPostProcessor.Descriptor;
import org.eclipse.emf.compare.rcp.internal.extension.IItemDescriptor;
import org.eclipse.emf.compare.rcp.internal.extension.IItemRegistry;
import org.eclipse.emf.compare.rcp.internal.extension.impl.AbstractItemDescriptor;
import org.eclipse.emf.compare.scope.IComparisonScope;
public class PostProcessorRegistryImpl implements Descriptor.Registry<String> {
	private final IItemRegistry<Descriptor> registry;
	public PostProcessorRegistryImpl(IItemRegistry<Descriptor> registry) {
		this.registry = registry;
	}
	public Descriptor put(String key, Descriptor descriptor) {
		return item(registry.add(item(key, descriptor)));
	}
	public Descriptor remove(String key) {
		return item(registry.remove(key));
	}
	public List<Descriptor> getDescriptors() {
		List<IItemDescriptor<Descriptor>> items = registry.getItemDescriptors();
		Collections.sort(items);
		List<Descriptor> result = new ArrayList<>();
		items.forEach(item -> result.add(item.getItem()));
		return result;
	}
	public List<IPostProcessor> getPostProcessors(IComparisonScope scope) {
		List<IPostProcessor> result = new ArrayList<>();
		for (Descriptor descriptor : getDescriptors()) {
			if (matches(descriptor.getNsURI(), scope.getNsURIs()) || matches(descriptor.getResourceURI(), scope.getResourceURIs())) {
				result.add(descriptor.getPostProcessor());
			}
		}
		return result;
	}
	private static boolean matches(Pattern pattern, Set<String> values) {
		return pattern != null && values.stream().anyMatch(value -> pattern.matcher(value).matches());
	}
	private static Descriptor item(IItemDescriptor<Descriptor> item) {
		return item == null ? null : item.getItem();
	}
	static IItemDescriptor<Descriptor> item(String id, Descriptor descriptor) {
		return new AbstractItemDescriptor<Descriptor>(id, descriptor.getOrdinal()) {
			public Descriptor getItem() {
				return descriptor;
			}
		};
	}
}
