/*
 * Resolves an object's ID by trying, in order, the functions a registry supplies for the object's
 * EPackage, and the first non-null answer wins. Each package's list is fetched once and cached in
 * a concurrent map. When a list is fetched, every IdFunction in it gets this provider as its root.
 * Providers can be chained through setRoot, and getRoot follows that chain to its top.
 */
package app.compare;

import com.google.common.base.Function;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;

public class CompositeIdProvider implements IdFunction {

	protected IdRule.FunctionRegistry functionRegistry;
	protected Map<EPackage, List<Function<EObject, String>>> functionCache;
	protected CompositeIdProvider parent;

	public CompositeIdProvider(IdRule.FunctionRegistry functionRegistry) {
		super();

		this.functionRegistry = functionRegistry;
		functionCache = new ConcurrentHashMap<>();
	}

	public String idOf(EObject eObject) {
		String result = null;

		if (eObject != null) {
			EPackage pkg = eObject.eClass().getEPackage();
			for (Function<EObject, String> next : functionCache.computeIfAbsent(pkg,
					this::createFunctions)) {
				// Null means this function gives no answer, so the next one is tried; any non-null
				// value ends the loop, even the NOT_AVAILABLE marker, which stops the search and
				// yields null.
				result = next.apply(eObject);
				if (result != null) {
					result = nullIfNotAvailable(result);

					break;
				}
			}
		}

		return result;
	}

	@Override
	public CompositeIdProvider getRoot() {
		return this.parent == null ? this : this.parent.getRoot();
	}

	@Override
	public void setRoot(CompositeIdProvider parent) {
		this.parent = parent;
	}

	private List<Function<EObject, String>> createFunctions(EPackage pkg) {
		List<Function<EObject, String>> result = functionRegistry.functionsFor(pkg);

		// Delegate to me for sub-functions
		for (Function<EObject, String> next : result) {
			if (next instanceof IdFunction idFn) {
				idFn.setRoot(this);
			}
		}

		return result;
	}

	private String nullIfNotAvailable(String in) {
		// The comparison is by identity, so only the NOT_AVAILABLE instance itself becomes null;
		// an equal N/A string made elsewhere is kept as a real ID.
		return in != NOT_AVAILABLE ? in : null;
	}

	@Override
	public String apply(EObject input) {
		return idOf(input);
	}

	/**
	 * A rule to compute a function that provides an ID label for model elements in particular
	 * EPackages.
	 *
	 */
	public interface IdRule {
		Function<EObject, String> getFunction();

		int getPriority();

		Pattern getPattern();

		/**
		 * A registry of ID rules.
		 *
		 */
		interface FunctionRegistry {

			void clear();

			boolean addRule(IdRule rule);

			boolean removeRule(IdRule rule);

			List<Function<EObject, String>> functionsFor(EPackage pkg);

		}
	}
}
