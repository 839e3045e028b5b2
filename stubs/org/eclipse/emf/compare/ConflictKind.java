/* Stand-in for EMF Compare (org.eclipse.emf.compare.ConflictKind), written for this project: only what the project calls. */
package org.eclipse.emf.compare;
public enum ConflictKind implements EnumLiteral {
	REAL, PSEUDO
}
