/* Stand-in for EMF Compare (org.eclipse.emf.compare.DifferenceKind), written for this project: only what the project calls. */
package org.eclipse.emf.compare;
public enum DifferenceKind implements EnumLiteral {
	ADD, DELETE, CHANGE, MOVE
}
