/* Stand-in for EMF Compare (org.eclipse.emf.compare.postprocessor.IPostProcessor), written for this project: only what the project calls. */
package org.eclipse.emf.compare.postprocessor;
import java.util.List;
import java.util.regex.Pattern;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.scope.IComparisonScope;
public interface IPostProcessor {
	void postMatch(Comparison comparison, Monitor monitor);
	void postDiff(Comparison comparison, Monitor monitor);
	void postRequirements(Comparison comparison, Monitor monitor);
	void postEquivalences(Comparison comparison, Monitor monitor);
	void postConflicts(Comparison comparison, Monitor monitor);
	void postComparison(Comparison comparison, Monitor monitor);
	interface Descriptor {
		IPostProcessor getPostProcessor();
		int getOrdinal();
		Pattern getNsURI();
		Pattern getResourceURI();
		interface Registry<K> {
			Descriptor put(K key, Descriptor descriptor);
			Descriptor remove(K key);
			List<Descriptor> getDescriptors();
			List<IPostProcessor> getPostProcessors(IComparisonScope scope);
		}
	}
}
