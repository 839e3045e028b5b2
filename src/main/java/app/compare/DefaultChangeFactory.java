/*
 * Base change factory whose fillRequiredDifferences adds nothing, so subclasses that need no
 * required differences simply inherit it.
 */
package app.compare;

import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.internal.postprocessor.factories.AbstractChangeFactory;

public abstract class DefaultChangeFactory extends AbstractChangeFactory {
	@Override
	public void fillRequiredDifferences(Comparison comparison, Diff extension) {
		// no required differences by default
	}
}
