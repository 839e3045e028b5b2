package net.dalvavo.emf.compare.extensions;

import net.dalvavo.emf.compare.extensions.impl.ExtensionsPackageImpl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The <b>Package</b> for the model. It contains
 * accessors for the meta objects to represent
 * <ul>
 * <li>each class,</li>
 * <li>each feature of each class,</li>
 * <li>each operation of each class,</li>
 * <li>each enum,</li>
 * <li>and each data type</li>
 * </ul>
 * 
 * @see net.dalvavo.emf.compare.extensions.ExtensionsFactory
 */
public interface ExtensionsPackage extends EPackage {
    /**
     * The package name.
     */
    String eNAME = "extensions";

    /**
     * The package namespace URI.
     */
    String eNS_URI = "http://dalvavo.net/emf/compare/1.0.0";

    /**
     * The package namespace name.
     */
    String eNS_PREFIX = "mcompare";

    /**
     * The singleton instance of the package. This is a shortcut for calling
     * {@link net.dalvavo.emf.compare.extensions.impl.ExtensionsPackageImpl#init()
     * init()}
     * 
     * @see net.dalvavo.emf.compare.extensions.impl.ExtensionsPackageImpl#init()
     */
    ExtensionsPackage eINSTANCE = ExtensionsPackageImpl.init();

    /**
     * The meta object id for the '{@link
     * net.dalvavo.emf.compare.extensions.impl.ConsecutiveChangeImpl
     * <em>Consecutive Change</em>}' class.
     * 
     * @see net.dalvavo.emf.compare.extensions.impl.ConsecutiveChangeImpl
     * @see net.dalvavo.emf.compare.extensions.impl.ExtensionsPackageImpl#getConsecutiveChangeClass()
     */
    int CONSECUTIVE_CHANGE = 0;
    /**
     * The feature id for the '<em><b>Kind</b></em>' attribute.
     */
    int CONSECUTIVE_CHANGE__KIND = 8;
    /**
     * The feature id for the '<em><b>State</b></em>' attribute.
     */
    int CONSECUTIVE_CHANGE__STATE = 10;
    /**
     * The feature id for the '<em><b>Match</b></em>' reference.
     */
    int CONSECUTIVE_CHANGE__MATCH = 0;
    /**
     * The feature id for the '<em><b>Equivalence</b></em>' reference.
     */
    int CONSECUTIVE_CHANGE__EQUIVALENCE = 11;
    /**
     * The feature id for the '<em><b>Refines</b></em>' reference.
     */
    int CONSECUTIVE_CHANGE__REFINES = 5;
    /**
     * The feature id for the '<em><b>Refined By</b></em>' reference.
     */
    int CONSECUTIVE_CHANGE__REFINED_BY = 6;
    /**
     * The feature id for the '<em><b>Requires</b></em>' reference list.
     */
    int CONSECUTIVE_CHANGE__REQUIRES = 1;
    /**
     * The feature id for the '<em><b>Required By</b></em>' reference
     * list.
     */
    int CONSECUTIVE_CHANGE__REQUIRED_BY = 2;
    /**
     * The feature id for the '<em><b>Implies</b></em>' reference list.
     */
    int CONSECUTIVE_CHANGE__IMPLIES = 3;
    /**
     * The feature id for the '<em><b>Implied By</b></em>' reference
     * list.
     */
    int CONSECUTIVE_CHANGE__IMPLIED_BY = 4;
    /**
     * The feature id for the '<em><b>Conflict</b></em>' reference.
     */
    int CONSECUTIVE_CHANGE__CONFLICT = 12;
    /**
     * The feature id for the '<em><b>Result</b></em>' attribute.
     */
    int CONSECUTIVE_CHANGE__RESULT = 7;
    /**
     * The feature id for the '<em><b>Source</b></em>' attribute.
     */
    int CONSECUTIVE_CHANGE__SOURCE = 9;
    /**
     * The feature id for the '<em><b>Cause</b></em>' reference list.
     */
    int CONSECUTIVE_CHANGE__CAUSE = 13;
    /**
     * The number of structural features of the '<em>Consecutive
     * Change</em>' class.
     */
    int CONSECUTIVE_CHANGE_FEATURE_COUNT = 14;

    /**
     * The meta object id for the '{@link
     * net.dalvavo.emf.compare.extensions.impl.ExtensionChangeImpl
     * <em>Extension Change</em>}' class.
     * 
     * @see net.dalvavo.emf.compare.extensions.impl.ExtensionChangeImpl
     * @see net.dalvavo.emf.compare.extensions.impl.ExtensionsPackageImpl#getExtensionChangeClass()
     */
    int EXTENSION_CHANGE = 1;
    /**
     * The feature id for the '<em><b>Kind</b></em>' attribute.
     */
    int EXTENSION_CHANGE__KIND = 8;
    /**
     * The feature id for the '<em><b>State</b></em>' attribute.
     */
    int EXTENSION_CHANGE__STATE = 10;
    /**
     * The feature id for the '<em><b>Match</b></em>' reference.
     */
    int EXTENSION_CHANGE__MATCH = 0;
    /**
     * The feature id for the '<em><b>Equivalence</b></em>' reference.
     */
    int EXTENSION_CHANGE__EQUIVALENCE = 11;
    /**
     * The feature id for the '<em><b>Refines</b></em>' reference.
     */
    int EXTENSION_CHANGE__REFINES = 5;
    /**
     * The feature id for the '<em><b>Refined By</b></em>' reference.
     */
    int EXTENSION_CHANGE__REFINED_BY = 6;
    /**
     * The feature id for the '<em><b>Requires</b></em>' reference list.
     */
    int EXTENSION_CHANGE__REQUIRES = 1;
    /**
     * The feature id for the '<em><b>Required By</b></em>' reference
     * list.
     */
    int EXTENSION_CHANGE__REQUIRED_BY = 2;
    /**
     * The feature id for the '<em><b>Implies</b></em>' reference list.
     */
    int EXTENSION_CHANGE__IMPLIES = 3;
    /**
     * The feature id for the '<em><b>Implied By</b></em>' reference
     * list.
     */
    int EXTENSION_CHANGE__IMPLIED_BY = 4;
    /**
     * The feature id for the '<em><b>Conflict</b></em>' reference.
     */
    int EXTENSION_CHANGE__CONFLICT = 12;
    /**
     * The feature id for the '<em><b>Result</b></em>' attribute.
     */
    int EXTENSION_CHANGE__RESULT = 7;
    /**
     * The feature id for the '<em><b>Source</b></em>' attribute.
     */
    int EXTENSION_CHANGE__SOURCE = 9;
    /**
     * The number of structural features of the '<em>Extension
     * Change</em>' class.
     */
    int EXTENSION_CHANGE_FEATURE_COUNT = 13;

    /**
     * Returns the meta object for class '{@link
     * net.dalvavo.emf.compare.extensions.ConsecutiveChange
     * <em>Consecutive Change</em>}'.
     * 
     * @return the meta object for class '<em>Consecutive Change</em>'.
     * @see net.dalvavo.emf.compare.extensions.ConsecutiveChange
     */
    EClass getConsecutiveChangeClass();

    /**
     * Returns the meta object for the reference list '{@link
     * net.dalvavo.emf.compare.extensions.ConsecutiveChange#getCauses
     * <em>Cause</em>}'.
     * 
     * @return the meta object for the reference list '<em>Cause</em>'.
     * @see net.dalvavo.emf.compare.extensions.ConsecutiveChange#getCauses()
     * @see #getConsecutiveChangeClass()
     */
    EReference getConsecutiveChangeCause();

    /**
     * Returns the meta object for class '{@link
     * net.dalvavo.emf.compare.extensions.ExtensionChange
     * <em>Extension Change</em>}'.
     * 
     * @return the meta object for class '<em>Extension Change</em>'.
     * @see net.dalvavo.emf.compare.extensions.ExtensionChange
     */
    EClass getExtensionChangeClass();

    /**
     * Returns the factory that creates the instances of the model.
     * 
     * @return the factory that creates the instances of the model.
     */
    ExtensionsFactory getExtensionsFactory();

    /**
     * Defines literals for the meta objects that represent
     * <ul>
     * <li>each class,</li>
     * <li>each feature of each class,</li>
     * <li>each operation of each class,</li>
     * <li>each enum,</li>
     * <li>and each data type</li>
     * </ul>
     */
    interface Literals {
        /**
         * The meta object literal for the '{@link
         * net.dalvavo.emf.compare.extensions.impl.ConsecutiveChangeImpl
         * <em>Consecutive Change</em>}' class.
         * 
         * @see net.dalvavo.emf.compare.extensions.impl.ConsecutiveChangeImpl
         * @see net.dalvavo.emf.compare.extensions.impl.ExtensionsPackageImpl#getConsecutiveChangeClass()
         */
        EClass CONSECUTIVE_CHANGE = eINSTANCE.getConsecutiveChangeClass();

        /**
         * The meta object literal for the '<em><b>Cause</b></em>'
         * reference list feature.
         */
        EReference CONSECUTIVE_CHANGE_CAUSE = eINSTANCE.getConsecutiveChangeCause();

        /**
         * The meta object literal for the '{@link
         * net.dalvavo.emf.compare.extensions.impl.ExtensionChangeImpl
         * <em>Extension Change</em>}' class.
         * 
         * @see net.dalvavo.emf.compare.extensions.impl.ExtensionChangeImpl
         * @see net.dalvavo.emf.compare.extensions.impl.ExtensionsPackageImpl#getExtensionChangeClass()
         */
        EClass EXTENSION_CHANGE = eINSTANCE.getExtensionChangeClass();

    }

}
