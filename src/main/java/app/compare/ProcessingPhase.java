package app.compare;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * The closing phase of a {@link ComparisonJob}'s run, found in its context under
 * {@link ContextKeys#PROCESSING_PHASE}.
 */
public class ProcessingPhase {

	/**
	 * Runs the work deferred to the end of the job: none is registered, so it only completes the
	 * {@code monitor}.
	 */
	public void postProcess(IProgressMonitor monitor) {
		SubMonitor.convert(monitor).done();
	}
}
