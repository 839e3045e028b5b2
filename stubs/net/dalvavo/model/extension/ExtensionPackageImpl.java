/* Stand-in for the vendor's extension model (its package, factory and implementations), written for this project: only what the project calls. */
package net.dalvavo.model.extension;

import org.eclipse.emf.ecore.EAnnotation;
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

class ExtensionPackageImpl extends EPackageImpl implements ExtensionPackage {
	static ExtensionPackage init() {
		ExtensionPackageImpl p = new ExtensionPackageImpl();
		EClass info = p.cls("ExtraInfo"), sync;
		p.cls("Preferences");
		sync = p.cls("Synchronization");
		EAttribute definition = EcoreFactory.eINSTANCE.createEAttribute();
		definition.setName("definition");
		definition.setEType(EcorePackage.Literals.ESTRING);
		info.getEStructuralFeatures().add(definition);
		ref(info, "synchronization", sync, true, -1);
		ref(info, "extensionReference", EcorePackage.Literals.EOBJECT, false, -1);
		ref(sync, "parent", sync, false, 1);
		return p;
	}

	private ExtensionPackageImpl() {
		super(eNS_URI, new EFactoryImpl() {
			@Override
			public EObject create(EClass c) {
				switch (c.getClassifierID()) {
				case EXTRA_INFO:
					return new ExtraInfoImpl();
				case PREFERENCES:
					return new PreferencesImpl(c);
				case 2:
					return new SynchronizationImpl();
				}
				return super.create(c);
			}
		});
		setName("extension");
		setNsPrefix("extension");
		setNsURI(eNS_URI);
		createResource(eNS_URI);
	}

	private EClass cls(String name) {
		EClass c = EcoreFactory.eINSTANCE.createEClass();
		c.setName(name);
		getEClassifiers().add(c);
		return c;
	}

	private static void ref(EClass owner, String name, EClassifier type, boolean containment, int upper) {
		EReference r = EcoreFactory.eINSTANCE.createEReference();
		r.setName(name);
		r.setEType(type);
		r.setContainment(containment);
		r.setUpperBound(upper);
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

		Object get(String feature) {
			return eGet(eClass().getEStructuralFeature(feature));
		}
	}

	static class PreferencesImpl extends Obj implements Preferences {
		PreferencesImpl(EClass c) {
			super(c);
		}
	}

	static class ExtraInfoImpl extends Obj implements ExtraInfo {
		ExtraInfoImpl() {
			super(Literals.EXTRA_INFO);
		}

		public EObject getOwner() {
			return eContainer() instanceof EAnnotation a ? a.getEModelElement() : null;
		}

		public String getDefinition() {
			return (String) get("definition");
		}
	}

	static class SynchronizationImpl extends Obj implements Synchronization {
		SynchronizationImpl() {
			super(Literals.SYNCHRONIZATION.getEReferenceType());
		}

		public EObject getOwner() {
			return eContainer() instanceof ExtraInfo x ? x.getOwner() : null;
		}

		public Synchronization getParentSynchronization() {
			return (Synchronization) get("parent");
		}
	}
}
