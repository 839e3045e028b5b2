/* Stand-in for EMF Compare (org.eclipse.emf.compare.equi.IEquiEngine), written for this project: only what the project calls. */
package org.eclipse.emf.compare.equi;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
public interface IEquiEngine {
	void computeEquivalences(Comparison comparison, Monitor monitor);
}
