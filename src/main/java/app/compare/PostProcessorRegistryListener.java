/*
 * Hooks into the postProcessor extension point of the org.eclipse.emf.compare.rcp plugin. It fixes
 * the plugin ID and extension point name and passes them, with a log and a descriptor registry, to
 * EMF Compare's post-processor factory listener.
 */
package app.compare;

import org.eclipse.core.runtime.ILog;
import org.eclipse.emf.compare.postprocessor.IPostProcessor;
import org.eclipse.emf.compare.rcp.internal.extension.IItemRegistry;
import org.eclipse.emf.compare.rcp.internal.postprocessor.PostProcessorFactoryRegistryListener;

/**
 * The extension registry listener for the post-processor extension point.
 * 
 */
public class PostProcessorRegistryListener extends PostProcessorFactoryRegistryListener {
	public static final String PLUGIN_ID = "org.eclipse.emf.compare.rcp";
	
	public static final String POST_PROCESSOR_EXTENSION_POINT = "postProcessor";
	
	/**
	 * Post-processor descriptors read by the superclass are stored in the given item registry, and
	 * problems are reported through the given log.
	 */
	public PostProcessorRegistryListener(ILog logger, IItemRegistry<IPostProcessor.Descriptor> postProcessorRegistry) {
		super(PLUGIN_ID, POST_PROCESSOR_EXTENSION_POINT, logger, postProcessorRegistry);
	}
}
