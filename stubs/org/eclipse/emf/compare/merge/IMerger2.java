/* Stand-in for EMF Compare (org.eclipse.emf.compare.merge.IMerger2), written for this project: only what the project calls. */
package org.eclipse.emf.compare.merge;
import java.util.Set;
import org.eclipse.emf.compare.Diff;
public interface IMerger2 extends IMerger {
	Set<Diff> getDirectMergeDependencies(Diff diff, boolean mergeRightToLeft);
	Set<Diff> getDirectResultingMerges(Diff diff, boolean mergeRightToLeft);
	Set<Diff> getDirectResultingRejections(Diff diff, boolean mergeRightToLeft);
}
