/*
 * Maps model objects of the extensions package, and Diff objects, to adapters by dispatching on
 * their model type through ExtensionsSwitch. isFactoryForType decides which objects this factory
 * handles. createAdapter runs the switch, whose case methods route to the create methods. Each
 * create method returns null, so no adapter is produced unless a subclass overrides them.
 */
package app.compare;

import net.dalvavo.emf.compare.extensions.ConsecutiveChange;
import net.dalvavo.emf.compare.extensions.ExtensionChange;
import net.dalvavo.emf.compare.extensions.ExtensionsPackage;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.ecore.EObject;

public class ExtensionsAdapterFactory extends AdapterFactoryImpl {

  /**
   * Static and set once on the first construction, then shared by every instance.
   */
  protected static ExtensionsPackage extensionsPackage;

  public ExtensionsAdapterFactory() {
    if (extensionsPackage == null) {
      extensionsPackage = ExtensionsPackage.eINSTANCE;
    }
  }

  @Override
  public boolean isFactoryForType(Object object) {
    // Accepts the package itself, or any EObject whose EClass belongs to that package; every other
    // object yields false.
    if (object == extensionsPackage) {
      return true;
    }
    if (object instanceof EObject) {
      return ((EObject) object).eClass().getEPackage() == extensionsPackage;
    }
    return false;
  }

  /**
   * Each case override forwards to a named helper, which calls the matching create method, so
   * subclasses change results by overriding those create methods.
   */
  protected ExtensionsSwitch<Adapter> adapterSwitch = new ExtensionsSwitch<Adapter>() {
    public Adapter consecutiveChangeAdapter(ConsecutiveChange object) {
      return createConsecutiveChangeAdapter();
    }

    public Adapter extensionChangeAdapter(ExtensionChange object) {
      return createExtensionChangeAdapter();
    }

    public Adapter diffAdapter(Diff object) {
      return createDiffAdapter();
    }

    public Adapter defaultAdapter(EObject object) {
      return createDefaultAdapter();
    }

    @Override
    public Adapter defaultCase(EObject object) {
      return defaultAdapter(object);
    }

    @Override
    public Adapter caseDiff(Diff object) {
      return diffAdapter(object);
    }

    @Override
    public Adapter caseExtensionChange(ExtensionChange object) {
      return extensionChangeAdapter(object);
    }

    @Override
    public Adapter caseConsecutiveChange(ConsecutiveChange object) {
      return consecutiveChangeAdapter(object);
    }
  };

  @Override
  public Adapter createAdapter(Notifier target) {
    // The target must be an EObject, or the cast throws.
    return adapterSwitch.doSwitch((EObject) target);
  }

  /**
   * Null means no adapter for that type.
   */
  public Adapter createConsecutiveChangeAdapter() {
    return null;
  }

  public Adapter createExtensionChangeAdapter() {
    return null;
  }

  public Adapter createDiffAdapter() {
    return null;
  }

  public Adapter createDefaultAdapter() {
    return null;
  }
}
