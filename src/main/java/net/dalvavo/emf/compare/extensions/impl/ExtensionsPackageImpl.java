package net.dalvavo.emf.compare.extensions.impl;

import net.dalvavo.emf.compare.extensions.ConsecutiveChange;
import net.dalvavo.emf.compare.extensions.ExtensionChange;
import net.dalvavo.emf.compare.extensions.ExtensionsFactory;
import net.dalvavo.emf.compare.extensions.ExtensionsPackage;

import org.eclipse.emf.compare.ComparePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class ExtensionsPackageImpl extends EPackageImpl implements ExtensionsPackage {
    private ExtensionsPackageImpl() {
        super(eNS_URI, ExtensionsFactory.FACTORY);
    }

    private static boolean initialized = false;

    /**
     * Creates, initializes and registers the package, or returns the
     * registered package if this was already done.
     */
    public static ExtensionsPackage init() {
        if (initialized)
            return (ExtensionsPackage)Registry.INSTANCE.getEPackage(ExtensionsPackage.eNS_URI);

        // Obtain or create and register package
        Object registeredExtensionsPackage = Registry.INSTANCE.get(eNS_URI);
        ExtensionsPackageImpl theExtensionsPackage = registeredExtensionsPackage instanceof ExtensionsPackageImpl
                ? (ExtensionsPackageImpl)registeredExtensionsPackage
                : new ExtensionsPackageImpl();

        initialized = true;

        // Initialize simple dependencies
        ComparePackage.eINSTANCE.eClass();
        EcorePackage.eINSTANCE.eClass();

        // Create package meta-data objects
        theExtensionsPackage.createPackageContents();

        // Initialize created meta-data
        theExtensionsPackage.initializePackageContents();
        theExtensionsPackage.freeze();

        // Update the registry and return the package
        Registry.INSTANCE.put(ExtensionsPackage.eNS_URI, theExtensionsPackage);
        return theExtensionsPackage;
    }

    private EClass consecutiveChangeClass = null;

    private EClass extensionChangeClass = null;

    /**
     * Returns the meta object for class '{@link
     * net.dalvavo.emf.compare.extensions.ConsecutiveChange
     * <em>Consecutive Change</em>}'.
     * 
     * @return the meta object for class '<em>Consecutive Change</em>'.
     * @see net.dalvavo.emf.compare.extensions.ConsecutiveChange
     */
    @Override
	public EClass getConsecutiveChangeClass() {
        return consecutiveChangeClass;
    }

    /**
     * Returns the meta object for the reference list '{@link
     * net.dalvavo.emf.compare.extensions.ConsecutiveChange#getCauses
     * <em>Cause</em>}'.
     * 
     * @return the meta object for the reference list '<em>Cause</em>'.
     * @see net.dalvavo.emf.compare.extensions.ConsecutiveChange#getCauses()
     * @see #getConsecutiveChangeClass()
     */
    @Override
	public EReference getConsecutiveChangeCause() {
        return (EReference)consecutiveChangeClass.getEStructuralFeatures().get(0);
    }

    /**
     * Returns the meta object for class '{@link
     * net.dalvavo.emf.compare.extensions.ExtensionChange
     * <em>Extension Change</em>}'.
     * 
     * @return the meta object for class '<em>Extension Change</em>'.
     * @see net.dalvavo.emf.compare.extensions.ExtensionChange
     */
    @Override
	public EClass getExtensionChangeClass() {
        return extensionChangeClass;
    }

    /**
     * Returns the factory that creates the instances of the model.
     * 
     * @return the factory that creates the instances of the model.
     */
    @Override
	public ExtensionsFactory getExtensionsFactory() {
        return (ExtensionsFactory)getEFactoryInstance();
    }

    private boolean packageContentsCreated = false;

    /**
     * Creates the meta-model objects for the package. This method is
     * guarded to have no affect on any invocation but its first.
     */
	public void createPackageContents() {
        if (packageContentsCreated) {
            return;
        }
        packageContentsCreated = true;

        // Create classes and their features
        consecutiveChangeClass = createEClass(CONSECUTIVE_CHANGE);
        createEReference(consecutiveChangeClass, CONSECUTIVE_CHANGE__CAUSE);

        extensionChangeClass = createEClass(EXTENSION_CHANGE);
    }

    private boolean packageContentsInitialized = false;

    /**
     * Complete the initialization of the package and its meta-model.
     * This method is guarded to have no affect on any invocation but its
     * first.
     */
	public void initializePackageContents() {
        if (packageContentsInitialized) {
            return;
        }
        packageContentsInitialized = true;

        // Initialize package
        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);

        // Obtain other dependent packages
        ComparePackage theComparePackage = (ComparePackage)EPackage.Registry.INSTANCE
                .getEPackage(ComparePackage.eNS_URI);

        // Add supertypes to classes
        consecutiveChangeClass.getESuperTypes().add(theComparePackage.getDiff());
        extensionChangeClass.getESuperTypes().add(theComparePackage.getDiff());

        // Initialize classes and features; add operations and params
        initEClass(consecutiveChangeClass, ConsecutiveChange.class,
                "ConsecutiveChange", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEReference(getConsecutiveChangeCause(), theComparePackage.getDiff(),
                null, "cause", null, 0, -1, ConsecutiveChange.class, !IS_TRANSIENT,
                !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(extensionChangeClass, ExtensionChange.class, "ExtensionChange", !IS_ABSTRACT,
                !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        // Create resource
        createResource(eNS_URI);
    }

}
