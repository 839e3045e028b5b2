package app.compare;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.osgi.util.NLS;

/**
 * A job that works on the models of an editing domain, running its work as one command.
 */
public abstract class ComparisonJob extends Job {

	private static final String PLUGIN_ID = "net.dalvavo.emf.compare"; //$NON-NLS-1$

	private final TransactionalEditingDomain domain;

	private final Map<String, Object> context = new ConcurrentHashMap<>();

	public ComparisonJob(TransactionalEditingDomain domain, String name) {
		super(name);
		this.domain = domain;
	}

	/**
	 * The values shared by the steps of a run, keyed by {@link ContextKeys}.
	 */
	public Map<String, Object> getContext() {
		return context;
	}

	/**
	 * Runs the {@code work} on my domain as one command, undone if the work fails.
	 * 
	 * @return CANCEL if the work was canceled, ERROR if it failed, else OK
	 */
	protected IStatus runWithPhase(Runnable work) {
		final RuntimeException[] failure = new RuntimeException[1];
		domain.getCommandStack().execute(new RecordingCommand(domain) {
			@Override
			protected void doExecute() {
				// The command stack swallows the exception that rolls the command back: keep it for the status
				try {
					work.run();
				} catch (RuntimeException e) {
					failure[0] = e;
					throw e;
				}
			}
		});

		if (failure[0] instanceof OperationCanceledException) {
			return Status.CANCEL_STATUS;
		} else if (failure[0] != null) {
			return new Status(IStatus.ERROR, PLUGIN_ID, NLS.bind(Messages.CompareJob_unexpectedError, failure[0]),
					failure[0]);
		}
		return Status.OK_STATUS;
	}
}
