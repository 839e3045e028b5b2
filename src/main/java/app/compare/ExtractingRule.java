/*
 * Holds the id function, priority and namespace URI pattern of an id rule in fields set once, and
 * hands them back unchanged through the IdRule getters.
 */
package app.compare;

import app.compare.CompositeIdProvider.IdRule;

import com.google.common.base.Function;

import java.util.Objects;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EObject;

public class ExtractingRule implements IdRule {

	private final Function<EObject, String> idFunction;

	private final int priority;

	private final Pattern nsUriPattern;

	public ExtractingRule(Function<EObject, String> idFunction, int priority, Pattern nsUriPattern) {
		// A null function or pattern throws NullPointerException with a short message, so the
		// getters never return null for them; priority accepts any int.
		this.idFunction = Objects.requireNonNull(idFunction, "idFunction"); //$NON-NLS-1$
		this.priority = priority;
		this.nsUriPattern = Objects.requireNonNull(nsUriPattern, "nsURI"); //$NON-NLS-1$
	}

	@Override
	public Function<EObject, String> getFunction() {
		return this.idFunction;
	}

	@Override
	public int getPriority() {
		return this.priority;
	}

	@Override
	public Pattern getPattern() {
		return this.nsUriPattern;
	}

}
