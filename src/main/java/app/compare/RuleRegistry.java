/*
 * Keeps identifier rules in a list ordered by ascending priority and, for a package, returns the
 * ID functions of every rule whose pattern matches its namespace URI, in that order.
 */
package app.compare;

import app.compare.CompositeIdProvider.IdRule;
import app.compare.CompositeIdProvider.IdRule.FunctionRegistry;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.eclipse.emf.compare.match.eobject.IdentifierEObjectMatcher;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;

public class RuleRegistry implements FunctionRegistry {

	/**
	 * Seeds the registry with one rule wrapping the default ID function, whose pattern matches any
	 * nsURI.
	 */
	public static FunctionRegistry createFunctionRegistry() {
		final RuleRegistry result = new RuleRegistry();
		final IdentifierEObjectMatcher.DefaultIDFunction defaultIDFunction = new IdentifierEObjectMatcher.DefaultIDFunction();
		result.addRule(new ExtractingRule(defaultIDFunction, 1000, Pattern.compile(".*"))); //$NON-NLS-1$
		return result;
	}

	private final CopyOnWriteArrayList<IdRule> descriptors = new CopyOnWriteArrayList<>();

	@Override
	public void clear() {
		this.descriptors.clear();
	}

	@Override
	public boolean addRule(IdRule descriptor) {
		// Duplicates, by equals, are rejected with false; a null descriptor throws.
		if (this.descriptors.addIfAbsent(Objects.requireNonNull(descriptor, "descriptor"))) { //$NON-NLS-1$
			// The stable sort keeps rules of equal priority in insertion order.
			this.descriptors.sort(Comparator.comparingInt(IdRule::getPriority));
			return true;
		}
		return false;
	}

	@Override
	public boolean removeRule(IdRule descriptor) {
		return this.descriptors.remove(descriptor);
	}

	@Override
	public List<Function<EObject, String>> functionsFor(EPackage ePackage) {
		final String nsURI = Objects.requireNonNull(ePackage, "ePackage").getNsURI(); //$NON-NLS-1$

		final List<Function<EObject, String>> result = new ArrayList<>();

		// Iterates a snapshot, so concurrent adds or removals don't disturb it.
		for (IdRule next : this.descriptors) {
			// matches() requires the whole nsURI to fit the pattern, not just a prefix.
			if (next.getPattern().matcher(nsURI).matches()) {
				result.add(next.getFunction());
			}
		}

		return result;
	}

}
