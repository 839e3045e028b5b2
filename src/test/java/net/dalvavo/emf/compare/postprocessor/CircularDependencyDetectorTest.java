/*
 * Tests that CircularDependencyDetector reports merge-dependency cycles as warnings on the
 * comparison's diagnostic. The constructor builds a small metamodel that both tests share: a node
 * class with an ID attribute and a many-valued containment list of children. The first test
 * registers the detector in CompareBuilder's static registry, runs a real two-way comparison and
 * expects no diagnostic. The second builds the differences by hand, links them with requires and
 * refinedBy, calls postComparison directly and checks the single warning.
 */
package net.dalvavo.emf.compare.postprocessor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.compare.CompareBuilder;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.merge.AttributeChangeMerger;
import org.eclipse.emf.compare.merge.IMerger;
import org.eclipse.emf.compare.merge.ReferenceChangeMerger;
import org.eclipse.emf.compare.scope.DefaultComparisonScope;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.Test;

/**
 * Job 5: {@link CircularDependencyDetector} reporting merge-dependency cycles.
 */
class CircularDependencyDetectorTest {
	/**
	 * Handed to every detector built here; the constructor fills it with reference-change and
	 * attribute-change mergers.
	 */
	final IMerger.Registry mergers = new IMerger.RegistryImpl();
	final EClass node = EcoreFactory.eINSTANCE.createEClass();
	final EReference children = EcoreFactory.eINSTANCE.createEReference();
	final EAttribute id = EcoreFactory.eINSTANCE.createEAttribute();

	/**
	 * Must run before node() is used, because node() needs the id and children features already
	 * attached to the class.
	 */
	CircularDependencyDetectorTest() {
		mergers.add(new ReferenceChangeMerger());
		mergers.add(new AttributeChangeMerger());
		EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
		// The same string that the first test's registration pattern compiles.
		pkg.setNsURI("http://test/cycles");
		pkg.getEClassifiers().add(node);
		id.setName("id");
		id.setEType(EcorePackage.Literals.ESTRING);
		// Makes id the ID attribute that EcoreUtil.getID reads, so objects with the same name,
		// such as both roots, can be paired across sides.
		id.setID(true);
		children.setName("children");
		children.setEType(node);
		children.setContainment(true);
		// An upper bound of -1 makes the feature unbounded and many-valued, so eGet returns the
		// EList that node() casts.
		children.setUpperBound(-1);
		node.getEStructuralFeatures().addAll(List.of(id, children));
	}

	@SuppressWarnings("unchecked")
	EObject node(String name, EObject... contents) {
		EObject result = EcoreUtil.create(node);
		result.eSet(id, name);
		((EList<EObject>) result.eGet(children)).addAll(List.of(contents));
		return result;
	}

	@Test
	void findsNoCycleAmongTheRequirementsOfAComparison() {
		Comparison comparison;
		// The registry is static and keyed by class name, so the finally block removes the entry
		// even if compare throws; otherwise the detector would stay active for later comparisons.
		CompareBuilder.registerPostProcessor(new CircularDependencyDetector(mergers, false), Pattern.compile("http://test/cycles"), null, 10);
		try {
			// Left is root > a > b and right is root > c, with no origin, so this is a two-way
			// comparison.
			comparison = new CompareBuilder().configureMatchEngine().build()
					.compare(new DefaultComparisonScope(node("root", node("a", node("b"))), node("root", node("c")), null));
		} finally {
			CompareBuilder.postProcessorRegistry.remove(CircularDependencyDetector.class.getName());
		}
		// adding b requires adding a, deleting c: no cycle
		assertEquals(List.of(List.of(), List.of(), List.of(comparison.getDifferences().getFirst())),
				comparison.getDifferences().stream().map(Diff::getRequires).toList());
		// With no cycle, the expected diagnostic is null rather than an empty one.
		assertNull(comparison.getDiagnostic());
	}

	@Test
	void reportsEachCycleOnceWithTheIndicesOfItsDifferences() {
		// The comparison is built by hand, without a match engine, so the requires links can be
		// set freely.
		Comparison comparison = CompareFactory.eINSTANCE.createComparison();
		Match match = CompareFactory.eINSTANCE.createMatch();
		comparison.getMatches().add(match);
		for (int i = 0; i < 6; i++) {
			ReferenceChange change = CompareFactory.eINSTANCE.createReferenceChange();
			change.setSource(DifferenceSource.LEFT);
			match.getDifferences().add(change);
		}
		List<Diff> d = match.getDifferences();
		// 1 and 2 require each other, 3 requires 1; 4 and 5 too, but 4 is refined by 6: a refinement, no cycle
		d.get(0).getRequires().add(d.get(1));
		d.get(1).getRequires().add(d.get(0));
		d.get(2).getRequires().add(d.get(0));
		d.get(3).getRequires().add(d.get(4));
		d.get(4).getRequires().add(d.get(3));
		d.get(3).getRefinedBy().add(d.get(5));
		// Called directly, so no registration is needed.
		new CircularDependencyDetector(mergers, false).postComparison(comparison, new BasicMonitor());
		List<Diagnostic> diagnostics = comparison.getDiagnostic().getChildren();
		assertEquals(1, diagnostics.size());
		Diagnostic cycle = diagnostics.getFirst();
		// Indices are 1-based positions, so d.get(0) prints as 1. The cycle closes by repeating
		// its start, and the data lists the same three differences. The pair 1↔2 gives one
		// diagnostic, not one per starting point, and 3 only leads into the cycle, so it is not
		// listed.
		assertEquals(List.of(Diagnostic.WARNING, "net.dalvavo.emf.compare", "Found circular merge dependency: [1, 2, 1]", List.of(d.get(0), d.get(1), d.get(0))),
				List.of(cycle.getSeverity(), cycle.getSource(), cycle.getMessage(), cycle.getData()));
	}
}
