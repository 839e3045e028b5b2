/* Stand-in for EMF Compare (org.eclipse.emf.compare.diff.IDiffEngine), written for this project: only what the project calls. */
package org.eclipse.emf.compare.diff;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
public interface IDiffEngine {
	void diff(Comparison comparison, Monitor monitor);
}
