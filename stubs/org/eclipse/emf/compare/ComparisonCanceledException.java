/* Stand-in for EMF Compare (org.eclipse.emf.compare.ComparisonCanceledException), written for this project: only what the project calls. */
package org.eclipse.emf.compare;
public class ComparisonCanceledException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
