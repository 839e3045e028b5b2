/* Stand-in for EMF Compare (org.eclipse.emf.compare.DifferenceState), written for this project: only what the project calls. */
package org.eclipse.emf.compare;
public enum DifferenceState implements EnumLiteral {
	UNRESOLVED, MERGED, DISCARDED
}
