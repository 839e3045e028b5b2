/* Stand-in for EMF Compare (org.eclipse.emf.compare.utils.IEqualityHelper), written for this project: only what the project calls. */
package org.eclipse.emf.compare.utils;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.compare.Comparison;
public interface IEqualityHelper extends Adapter {
	Comparison getTarget();
	boolean matchingValues(Object object1, Object object2);
	boolean matchingAttributeValues(Object object1, Object object2);
}
