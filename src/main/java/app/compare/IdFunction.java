/*
 * A Guava function from EObject to ID that can be attached to a root CompositeIdProvider.
 */
package app.compare;

import com.google.common.base.Function;

import org.eclipse.emf.ecore.EObject;

public interface IdFunction extends Function<EObject, String> {

	String NOT_AVAILABLE = new String("N/A");

	CompositeIdProvider getRoot();

	void setRoot(CompositeIdProvider parent);
}
