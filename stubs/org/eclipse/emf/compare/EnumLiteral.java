/* Stand-in for EMF Compare, written for this project: the Enumerator behaviour shared by the model's enums. */
package org.eclipse.emf.compare;
import org.eclipse.emf.common.util.Enumerator;
interface EnumLiteral extends Enumerator {
	default int getValue() {
		return ((Enum<?>)this).ordinal();
	}
	default String getName() {
		return ((Enum<?>)this).name();
	}
	default String getLiteral() {
		return getName();
	}
}
