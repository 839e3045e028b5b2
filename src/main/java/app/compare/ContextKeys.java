package app.compare;

/**
 * The keys of the {@linkplain ComparisonJob#getContext() context} of a comparison job.
 */
public interface ContextKeys {

	/** The {@link ProcessingPhase} of the running job. */
	String PROCESSING_PHASE = "processingPhase"; //$NON-NLS-1$
}
