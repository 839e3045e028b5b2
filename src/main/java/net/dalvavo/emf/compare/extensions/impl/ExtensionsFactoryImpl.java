/*
 * Creates the two diff kinds of the extensions model, either through the typed create methods or
 * reflectively by classifier ID. createFactory prefers the factory already registered for the
 * package namespace URI. It builds a new instance only when the registry returns none or the
 * lookup throws, and in that case it logs the exception first.
 */
package net.dalvavo.emf.compare.extensions.impl;

import net.dalvavo.emf.compare.extensions.ConsecutiveChange;
import net.dalvavo.emf.compare.extensions.ExtensionChange;
import net.dalvavo.emf.compare.extensions.ExtensionsFactory;
import net.dalvavo.emf.compare.extensions.ExtensionsPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class ExtensionsFactoryImpl extends EFactoryImpl implements ExtensionsFactory {
    /**
     * Creates the default factory implementation.
     */
    public static ExtensionsFactory createFactory() {
        try {
            // The cast throws if the registered factory is of another type; the catch below
            // handles that too.
            ExtensionsFactory extensionsFactory = (ExtensionsFactory)EPackage.Registry.INSTANCE
                    .getEFactory(ExtensionsPackage.eNS_URI);
            if (extensionsFactory != null) {
                return extensionsFactory;
            }
        } catch (Exception exception) {
            EcorePlugin.INSTANCE.log(exception);
        }
        // Reached when no factory is registered or the lookup failed.
        return new ExtensionsFactoryImpl();
    }

    /**
     * Creates an instance of the factory.
     */
    public ExtensionsFactoryImpl() {
        super();
    }

    @Override
	public EObject create(EClass eClass) {
        // Dispatches on the classifier ID, so the EClass must belong to this package for its ID to
        // map to the right type.
        switch (eClass.getClassifierID()) {
            case ExtensionsPackage.CONSECUTIVE_CHANGE:
                return createConsecutiveChange();
            case ExtensionsPackage.EXTENSION_CHANGE:
                return createExtensionChange();
            default:
                // Any classifier other than the two handled above is rejected instead of returning
                // null.
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    @Override
	public ConsecutiveChange createConsecutiveChange() {
        // The implementation constructors are protected, so this factory, in the same package,
        // creates the instances.
        ConsecutiveChangeImpl consecutiveChange = new ConsecutiveChangeImpl();
        return consecutiveChange;
    }

    @Override
	public ExtensionChange createExtensionChange() {
        ExtensionChangeImpl extensionChange = new ExtensionChangeImpl();
        return extensionChange;
    }

    @Override
	public ExtensionsPackage getExtensionsPackage() {
        // Assumes this factory has been attached to an ExtensionsPackage; any other package makes
        // the cast fail.
        return (ExtensionsPackage)getEPackage();
    }

    /**
     * @deprecated
     */
    @Deprecated
    public static ExtensionsPackage getPackageInstance() {
        // Returns the package singleton directly, without going through this factory.
        return ExtensionsPackage.eINSTANCE;
    }

}
