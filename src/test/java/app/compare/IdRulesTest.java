/*
 * Checks how ID rules registered per qualifier become object IDs. CompareBuilder.addFunctionRule
 * stores a function with a priority and an nsURI pattern, and CompositeIdProvider asks the rules
 * that apply in priority order. The first test puts an ObjectIdFunction rule into the shared
 * null-qualifier registry and restores the old one afterwards. The last builds a RuleRegistry from
 * all providers plus a name-or-ID fallback, and checks the IDs produced for annotations, detail
 * entries, data type objects and a project tree. add builds those objects in containment.
 */
package app.compare;

import static net.dalvavo.model.extension.ExtensionPackage.Literals.EXTRA_INFO;
import static net.dalvavo.model.extension.ExtensionPackage.Literals.PREFERENCES;
import static net.dalvavo.project.ProjectPackage.Literals.FACET;
import static net.dalvavo.project.ProjectPackage.Literals.PROJECT;
import static net.dalvavo.project.ProjectPackage.Literals.VERSION_HISTORY;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.dalvavo.emf.common.ecore.DataTypeEObject;
import net.dalvavo.project.ProjectPackage;

import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.scope.DefaultComparisonScope;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.Test;

/**
 * Job 2: ID rules registered per qualifier and the ID providers computing the IDs the matcher pairs objects by.
 */
class IdRulesTest {
	private static final Pattern ALL = Pattern.compile(".*");
	/**
	 * Looked up by name from the project package.
	 */
	private static final EClass STYLE_PREFERENCES = (EClass) ProjectPackage.eINSTANCE.getEClassifier("StylePreferences");

	@Test
	void objectIdRuleMakesTheMatcherPairProjects() {
		// put returns the registry in use, which the finally block puts back.
		var saved = CompareBuilder.qualifierRules.put(null, RuleRegistry.createFunctionRegistry());
		try {
			// Quoted so the dots in the namespace URI match only themselves.
			CompareBuilder.addFunctionRule(new ObjectIdFunction(), 10, Pattern.compile(Pattern.quote(ProjectPackage.eNS_URI)), null);
			// The left project has facets a and b and the right only b. With projects and facets
			// paired by their IDs, the addition of a is the only difference.
			EObject left = add(null, null, PROJECT, null), right = add(null, null, PROJECT, null), a = add(left, "facets", FACET, "a");
			add(left, "facets", FACET, "b");
			add(right, "facets", FACET, "b");

			Comparison comparison = new CompareBuilder().configureMatchEngine().build()
					.compare(new DefaultComparisonScope(left, right, null));

			assertEquals(List.of(a), comparison.getDifferences().stream().map(d -> ((ReferenceChange) d).getValue()).toList());
		} finally {
			CompareBuilder.qualifierRules.put(null, saved);
		}
	}

	@Test
	void functionRulesApplyByNsUriPatternInPriorityOrder() {
		TestModels m = new TestModels();
		try {
			CompareBuilder.addFunctionRule(o -> "late", 20, ALL, "t");
			CompareBuilder.addFunctionRule(o -> "other", 0, Pattern.compile("http://other/.*"), "t");
			Map<Object, String> first = Map.of("Dune", "first", "none", IdFunction.NOT_AVAILABLE);
			CompareBuilder.addFunctionRule(o -> first.get(o.eGet(m.title)), 10, Pattern.compile("http://test/.*"), "t");
			CompositeIdProvider ids = new CompositeIdProvider(CompareBuilder.qualifierRules.get("t"));

			// "Dune" maps to "first" before the priority-20 rule is asked. "Emma" gets null from
			// the lookup and falls through to "late". "none" gets NOT_AVAILABLE, which yields a
			// null ID without falling through.
			assertEquals(Arrays.asList("first", "late", null),
					List.of(m.book("1", "Dune"), m.book("2", "Emma"), m.book("3", "none")).stream().map(ids::idOf).toList());
		} finally {
			CompareBuilder.qualifierRules.remove("t");
		}
	}

	@Test
	void providersComputeIdsFromTheirContainersIds() {
		RuleRegistry rules = new RuleRegistry();
		List<Function<EObject, String>> functions = List.of(new AnnotationIdProvider(), new EntryIdProvider(), new DataTypeIdProvider(),
				new ModelExtraIdProvider(), new ObjectIdFunction(), o -> o instanceof ENamedElement n ? n.getName() : EcoreUtil.getID(o));
		for (int i = 0; i < functions.size(); i++) {
			// Each priority is the list index, so rules are tried in list order with the fallback
			// last.
			rules.addRule(new ExtractingRule(functions.get(i), i, ALL));
		}
		EClass c = TestModels.ECORE.createEClass();
		c.setName("C");
		// Annotations with sources "s" and "a b", then a copy of the "s" one, so two annotations
		// share the source "s".
		EcoreUtil.setAnnotation(c, "s", "k", "v");
		EcoreUtil.setAnnotation(c, "a b", "k", "v");
		c.getEAnnotations().add(EcoreUtil.copy(c.getEAnnotations().getFirst()));
		List<EObject> objects = new ArrayList<>(c.getEAnnotations());
		objects.add((EObject) c.getEAnnotations().getFirst().getDetails().getFirst());
		objects.add(add(c.getEAnnotations().getFirst(), null, EXTRA_INFO, null));
		TestModels m = new TestModels();
		// A dynamic object of the book class that is marked as a data type object and held in
		// library "lib".
		DataTypeObject dataType = new DataTypeObject();
		dataType.eSetClass(m.book);
		m.library("lib", dataType);
		EObject root = add(null, null, PROJECT, null), nested = add(root, "projects", PROJECT, null);
		objects.addAll(List.of(dataType, root, add(root, "facets", FACET, "f"), add(root, "facets", FACET, "a b"),
				add(root, "facets", FACET, "f"), add(root, "histories", VERSION_HISTORY, "v"),
				add(root, "stylePreferences", STYLE_PREFERENCES, null), add(root, "preferences", PREFERENCES, null), nested,
				add(nested, "facets", FACET, "f")));

		String r = "<ROOT_PROJECT>";
		// Annotations are numbered among those with the same source, and spaces are escaped as
		// %20. The detail entry gets "[k]" after its annotation. Facets are named in brackets and
		// numbered among equal names, and unnamed children get ".0". The nested project and its
		// facet get null IDs.
		assertEquals(Arrays.asList("C/s.0", "C/a%20b.0", "C/s.1", "C/s.0/@details[k].0", "C/extraInfo", "lib/@books.0", r,
				r + "/@facets[f].0", r + "/@facets[a%20b].0", r + "/@facets[f].1", r + "/@histories[v].0", r + "/@stylePreferences.0",
				r + "/@preferences.0", null, null), objects.stream().map(new CompositeIdProvider(rules)::idOf).toList());
	}

	/**
	 * A dynamic object whose class can be set to any EClass, used to test DataTypeEObject
	 * handling.
	 */
	static class DataTypeObject extends DynamicEObjectImpl implements DataTypeEObject {
	}

	/** A new object of the type, with the name if one is given, added to the owner's reference of that name or annotation contents. */
	@SuppressWarnings("unchecked")
	static EObject add(EObject owner, String reference, EClass type, String name) {
		EObject result = EcoreUtil.create(type);
		if (name != null) {
			result.eSet(type.getEStructuralFeature("name"), name);
		}
		// With no reference name, the owner must be an EAnnotation and the object goes into its
		// contents; otherwise the named reference must be many-valued.
		if (owner != null) {
			(reference == null ? ((EAnnotation) owner).getContents()
					: (List<EObject>) owner.eGet(owner.eClass().getEStructuralFeature(reference))).add(result);
		}
		return result;
	}
}
