/*
 * Dispatches model objects of the extensions package to type-specific handlers. doSwitch chooses a
 * branch by classifier ID and falls back from the most specific case to caseDiff and then
 * defaultCase, where a null result means "not handled". Subclasses override the case methods they
 * need.
 */
package app.compare;

import net.dalvavo.emf.compare.extensions.ConsecutiveChange;
import net.dalvavo.emf.compare.extensions.ExtensionChange;
import net.dalvavo.emf.compare.extensions.ExtensionsPackage;

import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

public class ExtensionsSwitch<T> extends Switch<T> {

  /**
   * Shared across all instances and filled by the first constructor call.
   */
  protected static ExtensionsPackage extensionsPackage;

  public ExtensionsSwitch() {
    if (extensionsPackage == null) {
      extensionsPackage = ExtensionsPackage.eINSTANCE;
    }
  }

  @Override
  protected boolean isSwitchFor(EPackage ePackage) {
    // Identity check against the package singleton.
    return ePackage == extensionsPackage;
  }

  @Override
  protected T doSwitch(int classifierID, EObject theEObject) {
    switch (classifierID) {
      case ExtensionsPackage.CONSECUTIVE_CHANGE: {
        ConsecutiveChange consecutiveChange = (ConsecutiveChange) theEObject;
        T result = caseConsecutiveChange(consecutiveChange);
        // Both extension change types are Diffs, so an unhandled specific case falls through to
        // caseDiff before defaultCase.
        if (result == null) {
          result = caseDiff(consecutiveChange);
        }
        if (result == null) {
          result = defaultCase(theEObject);
        }
        return result;
      }
      case ExtensionsPackage.EXTENSION_CHANGE: {
        ExtensionChange extensionChange = (ExtensionChange) theEObject;
        T result = caseExtensionChange(extensionChange);
        if (result == null) {
          result = caseDiff(extensionChange);
        }
        if (result == null) {
          result = defaultCase(theEObject);
        }
        return result;
      }

    }
    // Classifier IDs not listed above go straight to defaultCase.
    return defaultCase(theEObject);
  }

  /**
   * Returns null so dispatch continues to the next fallback.
   */
  public T caseConsecutiveChange(ConsecutiveChange consecutiveChange) {
    return null;
  }

  public T caseExtensionChange(ExtensionChange extensionChange) {
    return null;
  }

  public T caseDiff(Diff diff) {
    return null;
  }

  public T defaultCase(EObject theEObject) {
    return null;
  }
}
