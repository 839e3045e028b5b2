package app.compare;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Resolves features and their default values in the classes that use them.
 */
public final class DefaultValues {

	private DefaultValues() {
		// Cannot be instantiated
	}

	/**
	 * The default value of the {@code feature} as the {@code eClass} has it.
	 */
	public static Object get(EClass eClass, EStructuralFeature feature) {
		final EStructuralFeature own = getFeature(eClass, feature);
		return (own != null ? own : feature).getDefaultValue();
	}

	/**
	 * The feature of the {@code eClass} that is the {@code feature} or has its name, the most derived one
	 * winning.
	 * 
	 * @return the class's feature, or {@code null} if it has none
	 */
	public static EStructuralFeature getFeature(EClass eClass, EStructuralFeature feature) {
		EStructuralFeature result = null;
		for (EStructuralFeature next : eClass.getEAllStructuralFeatures()) {
			if (next == feature || next.getName().equals(feature.getName())) {
				result = next;
			}
		}
		return result;
	}

	/**
	 * Whether the {@code reference} is the {@code other} one, or the same-named one seen from a subclass.
	 */
	public static boolean matchesReference(EReference reference, EReference other) {
		if (reference == other) {
			return true;
		}
		final EClass a = reference.getEContainingClass();
		final EClass b = other.getEContainingClass();
		return reference.getName().equals(other.getName()) && (a.isSuperTypeOf(b) || b.isSuperTypeOf(a));
	}
}
