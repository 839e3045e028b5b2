/* Stand-in for EMF Compare (org.eclipse.emf.compare.merge.ResourceChangeAdapter), written for this project: only what the project calls. */
package org.eclipse.emf.compare.merge;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.scope.IComparisonScope;
public class ResourceChangeAdapter extends AdapterImpl {
	/**
	 * Ignores both arguments, unlike EMF Compare's adapter, which tracks resource changes.
	 */
	public ResourceChangeAdapter(Comparison comparison, IComparisonScope scope) {
	}
	@Override
	public boolean isAdapterForType(Object type) {
		return type == ResourceChangeAdapter.class;
	}
}
