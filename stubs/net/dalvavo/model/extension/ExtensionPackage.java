/* Stand-in for the vendor's extension model (net.dalvavo.model.extension.ExtensionPackage), written for this project: only what the project calls. */
package net.dalvavo.model.extension;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface ExtensionPackage extends EPackage {
	String eNS_URI = "http://www.dalvavo.net/model/extension";
	ExtensionPackage eINSTANCE = ExtensionPackageImpl.init();
	int EXTRA_INFO = 0;
	int PREFERENCES = 1;
	interface Literals {
		EClass EXTRA_INFO = (EClass) eINSTANCE.getEClassifiers().get(0);
		EClass PREFERENCES = (EClass) eINSTANCE.getEClassifiers().get(1);
		EReference SYNCHRONIZATION = (EReference) EXTRA_INFO.getEStructuralFeatures().get(1);
		EReference EXTENSION_REFERENCE = (EReference) EXTRA_INFO.getEStructuralFeatures().get(2);
	}
}
