/* Stand-in for EMF Compare (org.eclipse.emf.compare.rcp.internal.extension.IItemRegistry), written for this project: only what the project calls. */
package org.eclipse.emf.compare.rcp.internal.extension;
import java.util.List;
public interface IItemRegistry<T> {
	List<IItemDescriptor<T>> getItemDescriptors();
	IItemDescriptor<T> add(IItemDescriptor<T> descriptor);
	IItemDescriptor<T> remove(String id);
}
