/* Stand-in for the vendor's project model (its package, factory and implementations), written for this project: only what the project calls. */
package net.dalvavo.project;

import net.dalvavo.model.extension.ExtensionPackage;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.resource.Resource;

class ProjectPackageImpl extends EPackageImpl implements ProjectPackage {
	static ProjectPackage init() {
		ProjectPackageImpl p = new ProjectPackageImpl();
		EClass project = p.cls("Project"), facet = p.cls("Facet"), style = p.cls("StylePreferences"),
				history = p.cls("VersionHistory");
		name(facet);
		name(history);
		ref(project, "projects", project, true);
		ref(project, "facets", facet, true);
		ref(project, "histories", history, true);
		ref(project, "stylePreferences", style, true);
		ref(project, "preferences", ExtensionPackage.Literals.PREFERENCES, true);
		ref(project, "extensions", EcorePackage.Literals.EOBJECT, false);
		ref(project, "synchronizations", EcorePackage.Literals.EOBJECT, false);
		return p;
	}

	private ProjectPackageImpl() {
		super(eNS_URI, new EFactoryImpl() {
			@Override
			public EObject create(EClass c) {
				switch (c.getClassifierID()) {
				case PROJECT:
					return new ProjectImpl();
				case FACET:
					return new FacetImpl(c);
				case STYLE_PREFERENCES:
					return new StylePreferencesImpl(c);
				case VERSION_HISTORY:
					return new VersionHistoryImpl(c);
				}
				return super.create(c);
			}
		});
		setName("project");
		setNsPrefix("project");
		setNsURI(eNS_URI);
		createResource(eNS_URI);
	}

	private EClass cls(String name) {
		EClass c = EcoreFactory.eINSTANCE.createEClass();
		c.setName(name);
		getEClassifiers().add(c);
		return c;
	}

	private static void name(EClass owner) {
		EAttribute a = EcoreFactory.eINSTANCE.createEAttribute();
		a.setName("name");
		a.setEType(EcorePackage.Literals.ESTRING);
		owner.getEStructuralFeatures().add(a);
	}

	private static void ref(EClass owner, String name, EClassifier type, boolean containment) {
		EReference r = EcoreFactory.eINSTANCE.createEReference();
		r.setName(name);
		r.setEType(type);
		r.setContainment(containment);
		r.setUpperBound(-1);
		owner.getEStructuralFeatures().add(r);
	}

	static class Obj extends MinimalEObjectImpl.Container {
		private final EClass eClass;

		Obj(EClass eClass) {
			this.eClass = eClass;
		}

		@Override
		protected EClass eStaticClass() {
			return eClass;
		}

		@Override
		protected int eStaticFeatureCount() {
			return 0;
		}
	}

	static class FacetImpl extends Obj implements Facet {
		FacetImpl(EClass c) {
			super(c);
		}
	}

	static class StylePreferencesImpl extends Obj implements StylePreferences {
		StylePreferencesImpl(EClass c) {
			super(c);
		}
	}

	static class VersionHistoryImpl extends Obj implements VersionHistory {
		VersionHistoryImpl(EClass c) {
			super(c);
		}
	}

	static class ProjectImpl extends Obj implements Project {
		ProjectImpl() {
			super(Literals.PROJECT);
		}

		public Project cag() {
			return eContainer() instanceof Project p ? p : null;
		}

		public URI getBaseUri() {
			Resource r = eResource();
			return r == null ? null : r.getURI().trimSegments(1).appendSegment("");
		}
	}
}
