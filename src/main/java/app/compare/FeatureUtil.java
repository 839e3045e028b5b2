package app.compare;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;

/**
 * A utility to handle features generically.
 * 
 */
public class FeatureUtil {	
	/**
	 * Reads the feature's value by ID or, failing that, by name, and returns null when the class
	 * has no matching feature.
	 */
	public static Object getFeatureValue(EObject object, EStructuralFeature feature) {
        final EClass eClass = object.eClass();
        final int featureId = getFeatureId(feature, eClass);
        if (featureId != -1) {
            final InternalEObject internalEObject = (InternalEObject)object;
            final EStructuralFeature realFeature = eClass.getEStructuralFeature(featureId);
            // An unset, single-valued, unsettable feature yields its default value
            if (!realFeature.isMany() && realFeature.isUnsettable() && !internalEObject.eIsSet(featureId)) {
                return DefaultValues.get(eClass, realFeature);
            }
            // Passing false for resolve leaves proxies unresolved, and passing true for coreType
            // returns the raw value rather than a wrapped view.
            return internalEObject.eGet(featureId, false, true);
        }
        return null;
    }
	
    public static void unsetFeature(EObject object, EStructuralFeature feature) {
        final int featureId = getFeatureId(feature, object.eClass());
        ((InternalEObject)object).eUnset(featureId);
    }
	
    public static Object getDefaultValue(EClass eClass, EStructuralFeature feature) {
        final EStructuralFeature realFeature = eClass.getEStructuralFeature(getFeatureId(feature, eClass));
        return DefaultValues.get(eClass, realFeature);
    }
    
    /**
     * Finds the ID of the {@code feature} in the {@code eClass}, falling back to the
     * feature of the same name if the {@code feature} itself is not one of the class.
     * 
     * @param feature a feature to be used in the {@code eClass}
     * @param eClass an EClass
     * 
     * @return the feature ID in the {@code eClass}, or -1 if there is none
     */
    private static int getFeatureId(EStructuralFeature feature, final EClass eClass) {
        int result = eClass.getFeatureID(feature);
        
        if (result == -1) {
            // A feature object from another EClass is matched by name here, and a name the class
            // lacks still yields -1.
            final EStructuralFeature named = eClass.getEStructuralFeature(feature.getName());
            result = named == null ? -1 : eClass.getFeatureID(named);
        }
        
        return result;
    }
}
