/* Stand-in for the vendor's project model (net.dalvavo.project.ProjectPackage), written for this project: only what the project calls. */
package net.dalvavo.project;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface ProjectPackage extends EPackage {
	String eNS_URI = "http://www.dalvavo.net/project";
	ProjectPackage eINSTANCE = ProjectPackageImpl.init();
	int PROJECT = 0;
	int FACET = 1;
	int STYLE_PREFERENCES = 2;
	int VERSION_HISTORY = 3;
	interface Literals {
		EClass PROJECT = (EClass) eINSTANCE.getEClassifiers().get(0);
		EClass FACET = (EClass) eINSTANCE.getEClassifiers().get(1);
		EClass VERSION_HISTORY = (EClass) eINSTANCE.getEClassifiers().get(3);
		EReference EXTENSION_DIFF_FEATURE = (EReference) PROJECT.getEStructuralFeature("extensions");
		EReference SYNCHRONIZATION_DIFF_FEATURE = (EReference) PROJECT.getEStructuralFeature("synchronizations");
	}
	interface a {
		EAttribute lHC = (EAttribute) Literals.FACET.getEStructuralFeatures().get(0);
		EAttribute lHT = (EAttribute) Literals.VERSION_HISTORY.getEStructuralFeatures().get(0);
	}
}
