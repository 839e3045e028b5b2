/* Stand-in for EMF Compare (org.eclipse.emf.compare.match.IEqualityHelperFactory), written for this project: only what the project calls. */
package org.eclipse.emf.compare.match;
import org.eclipse.emf.compare.utils.IEqualityHelper;
public interface IEqualityHelperFactory {
	IEqualityHelper createEqualityHelper();
}
