/* Stand-in for EMF Compare (org.eclipse.emf.compare.DifferenceSource), written for this project: only what the project calls. */
package org.eclipse.emf.compare;
public enum DifferenceSource implements EnumLiteral {
	LEFT, RIGHT
}
