package app.compare;

import org.eclipse.emf.common.command.Command;

/**
 * Runs commands in the transaction already open, as part of the command that is executing.
 */
public final class CommandRunner {

	private CommandRunner() {
		// Cannot be instantiated
	}

	/**
	 * Executes the {@code command} if it can be executed.
	 */
	public static void run(Command command) {
		if (command != null && command.canExecute()) {
			command.execute();
		}
	}
}
