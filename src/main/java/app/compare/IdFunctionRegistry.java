/*
 * Turns contributions to the idFunction extension point into ID rules. readElement dispatches each
 * configuration element by name, and readFunction validates a function element's class, priority
 * and nsURI attributes. Each valid element becomes a FunctionDescriptor, which is passed to
 * CompareBuilder.addRule with the element's optional qualifier. Invalid elements are logged and
 * skipped. The descriptor keeps the element and builds the contributed function from its class
 * attribute only when getFunction is called.
 */
package app.compare;

import com.google.common.base.Function;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.emf.ecore.EObject;

/**
 * Reads the contributions to the {@link #EXTENSION_POINT} extension point.
 * 
 */
public class IdFunctionRegistry extends ExtensionPointListener {
	public static final String PLUGIN_ID = "net.dalvavo.emf.compare";

	public static final String EXTENSION_POINT = "idFunction";

	static final String ELEMENT_FUNCTION = "function";

	static final String ATTR_CLASS = "class";

	static final String ATTR_PRIORITY = "priority";

	static final String ATTR_NS_URI = "nsURI";

	static final String ATTR_QUALIFIER = "qualifier";

	/**
	 * The plugin ID and extension point name together identify which contributions the superclass
	 * hands to readElement.
	 */
	public IdFunctionRegistry(IExtensionRegistry extensionRegistry) {
		super(extensionRegistry, PLUGIN_ID, EXTENSION_POINT);
	}

	@Override
	protected void readElement(IConfigurationElement element) {
		// Only elements named "function" produce rules; any other name is logged and ignored.
		switch (element.getName()) {
		case ELEMENT_FUNCTION:
			readFunction(element);
			break;
		default:
			logError(element, "Unexpected element");
			break;
		}
	}

	private void readFunction(IConfigurationElement element) {
		// The class attribute is only checked for presence here; loading it is deferred to
		// FunctionDescriptor.getFunction.
		if (element.getAttribute(ATTR_CLASS) == null) {
			logMissingAttribute(element, ATTR_CLASS);
			return;
		}

		// Priority and nsURI are both read even if the first fails, so every bad attribute gets
		// its own log entry; qualifier is optional and may be null.
		Integer priority = readIntAttribute(element, ATTR_PRIORITY);
		Pattern nsURI = readPatternAttribute(element, ATTR_NS_URI);
		String qualifier = element.getAttribute(ATTR_QUALIFIER);
		// The rule is added only when both values parsed; for example priority="high" is logged as
		// a NumberFormatException, yields null, and nothing is registered.
		if ((priority != null) && (nsURI != null)) {
			CompareBuilder.addRule(new FunctionDescriptor(element,
					priority.intValue(), nsURI), qualifier);
		}
	}

	private Integer readIntAttribute(IConfigurationElement element,
			String attributeName) {

		// Null means missing or unparseable, and the caller treats it as a reason to skip the
		// element.
		Integer result = null;

		String value = element.getAttribute(attributeName);
		if (value == null) {
			logMissingAttribute(element, attributeName);
		} else {
			try {
				result = Integer.valueOf(value);
			} catch (NumberFormatException nfe) {
				logError(element, nfe.getMessage());
			}
		}

		return result;
	}

	private Pattern readPatternAttribute(IConfigurationElement element,
			String attributeName) {

		Pattern result = null;

		String value = element.getAttribute(attributeName);
		if (value == null) {
			logMissingAttribute(element, attributeName);
		} else {
			try {
				// Compiling here reports syntax errors at read time and lets the descriptor reuse
				// one Pattern.
				result = Pattern.compile(value);
			} catch (PatternSyntaxException pse) {
				logError(element, pse.getMessage());
			}
		}

		return result;
	}

	/**
	 * Carries the priority and compiled nsURI pattern as parsed values, but keeps the raw element
	 * so the function class is instantiated on demand.
	 */
	private static class FunctionDescriptor
			implements CompositeIdProvider.IdRule {

		private final IConfigurationElement element;

		private final int priority;

		private final Pattern pattern;

		public FunctionDescriptor(IConfigurationElement element, int priority,
				Pattern pattern) {

			super();

			this.element = element;
			this.priority = priority;
			this.pattern = pattern;
		}

		//
		// CompositeIdProvider.IdRule protocol
		//

		@Override
		@SuppressWarnings("unchecked")
		public Function<EObject, String> getFunction() {
			try {
				// Each call creates a new instance; a class that does not implement Function fails
				// here with ClassCastException, while the String and EObject type arguments are
				// not checked.
				return (Function<EObject, String>) element
						.createExecutableExtension(ATTR_CLASS);
			} catch (CoreException e) {
				// Wrapping in an unchecked exception keeps the IdRule method free of a checked
				// CoreException.
				throw new IllegalStateException(e.getMessage(), e);
			}
		}

		@Override
		public int getPriority() {
			return priority;
		}

		@Override
		public Pattern getPattern() {
			return pattern;
		}
	}
}
