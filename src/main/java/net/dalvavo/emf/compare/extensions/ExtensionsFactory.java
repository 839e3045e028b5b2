package net.dalvavo.emf.compare.extensions;

import net.dalvavo.emf.compare.extensions.impl.ExtensionsFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the model. It provides a create
 * method for each non-abstract class of the model.
 */
public interface ExtensionsFactory extends EFactory {

    /**
     * The singleton instance of the factory.
     */
    ExtensionsFactory FACTORY = ExtensionsFactoryImpl.createFactory();

    /**
     * Returns a new object of class '<em>Consecutive Change</em>'.
     * 
     * @return a new object of class '<em>Consecutive Change</em>'.
     */
    ConsecutiveChange createConsecutiveChange();

    /**
     * Returns a new object of class '<em>Extension Change</em>'.
     * 
     * @return a new object of class '<em>Extension Change</em>'.
     */
    ExtensionChange createExtensionChange();

    /**
     * Returns the package supported by this factory.
     * 
     * @return the package supported by this factory.
     */
    ExtensionsPackage getExtensionsPackage();

}
