/*
 * Extends the post-processor registry and keeps its own reference to the descriptor registry.
 * getDescriptors uses it to list descriptors in sorted order.
 */
package app.compare;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.emf.compare.postprocessor.IPostProcessor;
import org.eclipse.emf.compare.rcp.internal.extension.IItemDescriptor;
import org.eclipse.emf.compare.rcp.internal.extension.IItemRegistry;
import org.eclipse.emf.compare.rcp.internal.extension.impl.AbstractItemDescriptor;
import org.eclipse.emf.compare.rcp.internal.postprocessor.PostProcessorRegistryImpl;

public class PostProcessorDescriptors extends PostProcessorRegistryImpl {

  protected final IItemRegistry<IPostProcessor.Descriptor> descriptors;

  public PostProcessorDescriptors(IItemRegistry<IPostProcessor.Descriptor> descriptorRegistry) {
    super(descriptorRegistry);
    // Kept so getDescriptors can read the item descriptors directly.
    descriptors = Objects.requireNonNull(descriptorRegistry, "descriptorRegistry");
  }

  public List<IPostProcessor.Descriptor> getDescriptors() {
    List<IItemDescriptor<IPostProcessor.Descriptor>> list = descriptors.getItemDescriptors();
    // Sorts using the descriptors' natural ordering, in place on the list the registry returned.
    Collections.sort(list);
    // Unwraps each item descriptor to its post-processor descriptor and copies the lazy view into
    // a new list.
    return Lists.newArrayList(Collections2.transform(list, AbstractItemDescriptor.getItemFunction()));
  }
}
