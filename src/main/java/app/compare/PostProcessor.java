/*
 * Declares a Comparison adapter that post-processes merged differences, with one hook per merge
 * direction, each given the comparison, the affected diffs and a monitor.
 */
package app.compare;

import java.util.Collection;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;

/**
 * Adapter of a {@link Comparison} that post-processes merged differences.
 *
 */
public interface PostProcessor extends Adapter {

    void postProcessLeftToRight(Comparison comparison, Collection<? extends Diff> affected, Monitor monitor);

    void postProcessRightToLeft(Comparison comparison, Collection<? extends Diff> affected, Monitor monitor);

}
