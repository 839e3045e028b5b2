package app.compare;

import org.eclipse.osgi.util.NLS;

/**
 * An NLS accessor for internationalization of messages.
 * 
 */
public class Messages extends NLS {
	private static final String MESSAGES_BUNDLE = "net.dalvavo.emf.compare.messages";

	/*
	 * NLS accessors
	 */

	public static String CMOFPostProcessor_postComparison;
	
	public static String CMOFPostProcessor_postRequirements;
	
	public static String CompareJob_compareFailed;
	
	public static String CompareJob_compareSucceeded;
	
	public static String CompareJob_ioError;
	
	public static String CompareJob_name;
	
	public static String CompareJob_unexpectedError;
	
	public static String MergeJob_name;

	/*
	 * Initialization
	 */

	static {
		// initialize resource bundle
		ResourceBundleLoader.initializeMessages(MESSAGES_BUNDLE, Messages.class,
				"compare");//$NON-NLS-1$
	}

	private Messages() {
		// Cannot be instantiated
	}
}
