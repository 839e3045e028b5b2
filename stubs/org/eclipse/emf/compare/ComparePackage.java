/* Stand-in for EMF Compare (org.eclipse.emf.compare.ComparePackage), written for this project: only what the project calls. */
package org.eclipse.emf.compare;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
/**
 * Builds a cut-down compare metamodel by hand when the class loads, so only the classes, enums,
 * features and Literals constants set up here exist. The library's ComparePackage is an interface
 * backed by a generated implementation that holds the full model and has a getter for every class
 * and feature, not just getDiff.
 */
public class ComparePackage extends EPackageImpl {
	public static final String eNS_URI = "http://www.eclipse.org/emf/compare";
	private static final EcoreFactory F = EcoreFactory.eINSTANCE;
	public static final ComparePackage eINSTANCE = new ComparePackage();
	private ComparePackage() {
		super(eNS_URI, CompareFactory.eINSTANCE);
		setName("compare");
		setNsPrefix("compare");
		setNsURI(eNS_URI);
		EcorePackage e = EcorePackage.eINSTANCE;
		// The library's model has further classes left out of this stub, such as MatchResource
		// with Comparison's matchedResources feature.
		EClass comparison = c("Comparison", Comparison.class), match = c("Match", Match.class), diff = c("Diff", Diff.class);
		EClass rac = c("ResourceAttachmentChange", ResourceAttachmentChange.class);
		EClass rc = c("ReferenceChange", ReferenceChange.class), ac = c("AttributeChange", AttributeChange.class);
		EClass conflict = c("Conflict", Conflict.class), equivalence = c("Equivalence", Equivalence.class);
		rac.getESuperTypes().add(diff);
		rc.getESuperTypes().add(diff);
		ac.getESuperTypes().add(diff);
		r(comparison, "matches", match, true, -1, null);
		r(comparison, "conflicts", conflict, true, -1, null);
		r(comparison, "equivalences", equivalence, true, -1, null);
		a(comparison, "threeWay", e.getEBoolean());
		r(match, "submatches", match, true, -1, null);
		r(match, "left", e.getEObject(), false, 1, null);
		r(match, "right", e.getEObject(), false, 1, null);
		r(match, "origin", e.getEObject(), false, 1, null);
		EReference differences = r(match, "differences", diff, true, -1, null);
		r(diff, "match", match, false, 1, differences);
		EReference requires = r(diff, "requires", diff, false, -1, null);
		r(diff, "requiredBy", diff, false, -1, requires);
		EReference implies = r(diff, "implies", diff, false, -1, null);
		r(diff, "impliedBy", diff, false, -1, implies);
		EReference refines = r(diff, "refines", diff, false, -1, null);
		r(diff, "refinedBy", diff, false, -1, refines);
		r(diff, "primeRefining", diff, false, 1, null).setTransient(true); // unread, but Diff's 13 feature IDs are fixed
		a(diff, "kind", en("DifferenceKind", DifferenceKind.class));
		a(diff, "source", en("DifferenceSource", DifferenceSource.class));
		a(diff, "state", en("DifferenceState", DifferenceState.class));
		r(diff, "equivalence", equivalence, false, 1, r(equivalence, "differences", diff, false, -1, null));
		a(conflict, "kind", en("ConflictKind", ConflictKind.class));
		r(diff, "conflict", conflict, false, 1, r(conflict, "differences", diff, false, -1, null));
		a(rac, "resourceURI", e.getEString());
		r(rc, "reference", e.getEReference(), false, 1, null);
		// a change's value is kept as found: an unresolved proxy stays one
		r(rc, "value", e.getEObject(), false, 1, null).setResolveProxies(false);
		r(ac, "attribute", e.getEAttribute(), false, 1, null);
		a(ac, "value", e.getEJavaObject());
		createResource(eNS_URI);
	}
	private EClass c(String name, Class<?> type) {
		EClass c = F.createEClass();
		c.setName(name);
		c.setInstanceClass(type);
		getEClassifiers().add(c);
		return c;
	}
	private EEnum en(String name, Class<? extends Enumerator> type) {
		EEnum en = F.createEEnum();
		en.setName(name);
		en.setInstanceClass(type);
		for (Enumerator value : type.getEnumConstants()) {
			EEnumLiteral l = F.createEEnumLiteral();
			l.setName(value.getName());
			l.setValue(value.getValue());
			l.setInstance(value);
			en.getELiterals().add(l);
		}
		getEClassifiers().add(en);
		return en;
	}
	private static EReference r(EClass owner, String name, EClass type, boolean containment, int upper, EReference opposite) {
		EReference r = F.createEReference();
		r.setContainment(containment);
		r.setUpperBound(upper);
		if (opposite != null) {
			r.setEOpposite(opposite);
			opposite.setEOpposite(r);
		}
		return add(owner, name, type, r);
	}
	private static void a(EClass owner, String name, EClassifier type) {
		add(owner, name, type, F.createEAttribute());
	}
	private static <T extends EStructuralFeature> T add(EClass owner, String name, EClassifier type, T f) {
		f.setName(name);
		f.setEType(type);
		owner.getEStructuralFeatures().add(f);
		return f;
	}
	public EClass getDiff() {
		return (EClass)getEClassifier("Diff");
	}
	@SuppressWarnings("unchecked")
	private static <T> T f(String type, String name) {
		EClass c = (EClass)eINSTANCE.getEClassifier(type);
		return (T)(name == null ? c : c.getEStructuralFeature(name));
	}
	/**
	 * Holds only the features built above, so code that uses a library constant missing here does
	 * not compile against this stub.
	 */
	public interface Literals {
		EClass COMPARISON = f("Comparison", null);
		EReference COMPARISON__MATCHES = f("Comparison", "matches");
		EReference COMPARISON__CONFLICTS = f("Comparison", "conflicts");
		EReference COMPARISON__EQUIVALENCES = f("Comparison", "equivalences");
		EAttribute COMPARISON__THREE_WAY = f("Comparison", "threeWay");
		EClass MATCH = f("Match", null);
		EReference MATCH__SUBMATCHES = f("Match", "submatches");
		EReference MATCH__LEFT = f("Match", "left");
		EReference MATCH__RIGHT = f("Match", "right");
		EReference MATCH__ORIGIN = f("Match", "origin");
		EReference MATCH__DIFFERENCES = f("Match", "differences");
		EClass DIFF = f("Diff", null);
		EReference DIFF__REQUIRES = f("Diff", "requires");
		EReference DIFF__REQUIRED_BY = f("Diff", "requiredBy");
		EReference DIFF__IMPLIES = f("Diff", "implies");
		EReference DIFF__IMPLIED_BY = f("Diff", "impliedBy");
		EReference DIFF__REFINES = f("Diff", "refines");
		EReference DIFF__REFINED_BY = f("Diff", "refinedBy");
		EAttribute DIFF__KIND = f("Diff", "kind");
		EAttribute DIFF__SOURCE = f("Diff", "source");
		EAttribute DIFF__STATE = f("Diff", "state");
		EReference DIFF__EQUIVALENCE = f("Diff", "equivalence");
		EReference DIFF__CONFLICT = f("Diff", "conflict");
		EClass RESOURCE_ATTACHMENT_CHANGE = f("ResourceAttachmentChange", null);
		EAttribute RESOURCE_ATTACHMENT_CHANGE__RESOURCE_URI = f("ResourceAttachmentChange", "resourceURI");
		EClass REFERENCE_CHANGE = f("ReferenceChange", null);
		EReference REFERENCE_CHANGE__REFERENCE = f("ReferenceChange", "reference");
		EReference REFERENCE_CHANGE__VALUE = f("ReferenceChange", "value");
		EClass ATTRIBUTE_CHANGE = f("AttributeChange", null);
		EReference ATTRIBUTE_CHANGE__ATTRIBUTE = f("AttributeChange", "attribute");
		EAttribute ATTRIBUTE_CHANGE__VALUE = f("AttributeChange", "value");
		EClass CONFLICT = f("Conflict", null);
		EAttribute CONFLICT__KIND = f("Conflict", "kind");
		EReference CONFLICT__DIFFERENCES = f("Conflict", "differences");
		EClass EQUIVALENCE = f("Equivalence", null);
		EReference EQUIVALENCE__DIFFERENCES = f("Equivalence", "differences");
	}
}
