/*
 * Hooks into the merger extension point of the org.eclipse.emf.compare.rcp plugin. It fixes the
 * plugin ID and extension point name and passes them to EMF Compare's merger registry listener.
 */
package app.compare;

import org.eclipse.core.runtime.ILog;
import org.eclipse.emf.compare.merge.IMerger;
import org.eclipse.emf.compare.rcp.internal.merger.MergerExtensionRegistryListener;

/**
 * The extension registry listener for the merger extension point.
 * 
 */
public class MergerExtensionListener extends MergerExtensionRegistryListener {
	public static final String PLUGIN_ID = "org.eclipse.emf.compare.rcp";
	
	public static final String MERGER_EXTENSION_POINT = "merger";
	
	/**
	 * Mergers that the superclass reads from contributions go into the given registry, and
	 * problems are reported through the given log.
	 */
	public MergerExtensionListener(ILog logger, IMerger.Registry mergerRegistry) {
		super(PLUGIN_ID, MERGER_EXTENSION_POINT, logger, mergerRegistry);
	}
}
