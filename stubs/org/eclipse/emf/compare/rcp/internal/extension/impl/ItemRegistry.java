/* Stand-in for EMF Compare (org.eclipse.emf.compare.rcp.internal.extension.impl.ItemRegistry), written for this project: only what the project calls. */
package org.eclipse.emf.compare.rcp.internal.extension.impl;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.emf.compare.rcp.internal.extension.IItemDescriptor;
import org.eclipse.emf.compare.rcp.internal.extension.IItemRegistry;
public class ItemRegistry<T> implements IItemRegistry<T> {
	private final Map<String, IItemDescriptor<T>> items = new LinkedHashMap<>();
	public synchronized List<IItemDescriptor<T>> getItemDescriptors() {
		return new ArrayList<>(items.values());
	}
	public synchronized IItemDescriptor<T> add(IItemDescriptor<T> descriptor) {
		return items.put(descriptor.getID(), descriptor);
	}
	public synchronized IItemDescriptor<T> remove(String id) {
		return items.remove(id);
	}
}
