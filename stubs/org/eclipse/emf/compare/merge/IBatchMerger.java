/* Stand-in for EMF Compare (org.eclipse.emf.compare.merge.IBatchMerger), written for this project: only what the project calls. */
package org.eclipse.emf.compare.merge;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Diff;
public interface IBatchMerger {
	void copyAllLeftToRight(Iterable<? extends Diff> differences, Monitor monitor);
	void copyAllRightToLeft(Iterable<? extends Diff> differences, Monitor monitor);
}
