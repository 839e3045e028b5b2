/* Stand-in for EMF Transaction (org.eclipse.emf.transaction.RecordingCommand), written for this project: only what the project calls. */
package org.eclipse.emf.transaction;
import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.util.ChangeRecorder;
public abstract class RecordingCommand extends AbstractCommand {
	private final TransactionalEditingDomain domain;
	private ChangeDescription change;
	public RecordingCommand(TransactionalEditingDomain domain) {
		this.domain = domain;
	}
	protected abstract void doExecute();
	@Override
	protected boolean prepare() {
		return true;
	}
	public void execute() {
		ChangeRecorder recorder = new ChangeRecorder(domain.getResourceSet());
		boolean done = false;
		try {
			doExecute();
			done = true;
		} finally {
			change = recorder.endRecording();
			recorder.dispose();
			if (!done) {
				change.apply();
			}
		}
	}
	@Override
	public void undo() {
		change.applyAndReverse();
	}
	public void redo() {
		change.applyAndReverse();
	}
}
