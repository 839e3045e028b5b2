/*
 * Tests comparisons built by CompareBuilder on small library models from TestModels, checking
 * their matches, differences, equivalences and post-processors. Most tests compare roots through
 * compare and read the differences through describe, which sorts them, so each expected list is
 * alphabetical rather than in the order the engine reports. Tests that change the static
 * registries of CompareBuilder restore them in a finally block, because those registries outlive
 * the test.
 */
package app.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.merge.ResourceChangeAdapter;
import org.eclipse.emf.compare.postprocessor.IPostProcessor;
import org.eclipse.emf.compare.scope.DefaultComparisonScope;
import org.eclipse.emf.compare.utils.MatchUtil;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.Test;

/**
 * Job 1: comparing models through {@link CompareBuilder}, and the matching, diff and equivalence rules it joins.
 */
class CompareModelsTest {
	private final TestModels m = new TestModels();

	@Test
	void comparesTwoModelsMatchedById() {
		EObject left = m.library("lib", m.book("b1", "Dune"), m.book("b2", "Emma"));
		EObject right = m.library("lib", m.book("b1", "Dune Messiah"), m.book("b3", "Ulysses"));

		// b1 pairs by ID, b2 exists only on the left and b3 only on the right, so the root match
		// holds three submatches and yields an ADD, a title CHANGE carrying the left value, and a
		// DELETE.
		Comparison comparison = compare(left, right, null);

		assertSame(right, comparison.getMatches().getFirst().getRight());
		assertEquals(3, comparison.getMatches().getFirst().getSubmatches().size());
		assertEquals(List.of("ADD LEFT lib.books b2", "CHANGE LEFT b1.title Dune", "DELETE LEFT lib.books b3"),
				describe(comparison.getDifferences()));
	}

	@Test
	void aSwapIsOneMove() {
		// Swapping two books is expected to give a single MOVE of b2, not one move per book.
		assertEquals(List.of("MOVE LEFT lib.books b2"), describe(compare(m.library("lib", m.book("b1", "Dune"), m.book("b2", "Emma")),
				m.library("lib", m.book("b2", "Emma"), m.book("b1", "Dune")), null).getDifferences()));
	}

	@Test
	void matchesObjectsLeftUnmatchedByIdThroughNameRule() {
		// Keeps the current name registry and installs a fresh one, so the rule added below stands
		// alone; the finally block puts the saved registry back.
		var saved = CompareBuilder.qualifierRules.put("name", RuleRegistry.createFunctionRegistry());
		try {
			// Every library qualifies as L and every book by its title, so L1 and L2 pair despite
			// their IDs, the null-ID Emma pairs with x1, and Odd stays unpaired.
			CompareBuilder.addFunctionRule(o -> o.eClass() == m.library ? "L" : (String) o.eGet(m.title), 1,
					Pattern.compile("http://test/.*"), "name");
			EObject dune = m.book("b1", "Dune");
			Comparison comparison = compare(m.library("L1", m.book("x1", "Emma"), m.book(null, "Odd"), dune),
					m.library("L2", m.book(null, "Emma"), m.book("b1", "Dune")), null);

			// Dune, paired by ID, still nests under the root pair made by the rule, while the
			// pairs made by name report their differing IDs as changes.
			assertSame(comparison.getMatches().getFirst(), comparison.getMatch(dune).eContainer());
			assertEquals(List.of("ADD LEFT L1.books null", "CHANGE LEFT L1.id L1", "CHANGE LEFT x1.id x1"),
					describe(comparison.getDifferences()));
		} finally {
			CompareBuilder.qualifierRules.put("name", saved);
		}
	}

	@Test
	void unsettableAttributeReportsTheValueOfAnotherSide() {
		// Book 1 shows that an unset note and an empty one still differ; for books 2 and 3 the
		// change carries the non-empty note, x from the left and y from the right.
		assertEquals(List.of("CHANGE LEFT 1.note ", "CHANGE LEFT 2.note x", "CHANGE LEFT 3.note y"),
				describe(compare(notes(null, "x", ""), notes("", null, "y"), null).getDifferences()));
		// With the origin noting a on every book, the left changes of book 1 (unset) and book 2
		// (empty), and book 2's right change, report the origin's a; book 3, reading b on both
		// sides, reports b on each.
		assertEquals(List.of("CHANGE LEFT 1.note a", "CHANGE LEFT 2.note a", "CHANGE LEFT 3.note b", "CHANGE RIGHT 2.note a",
				"CHANGE RIGHT 3.note b"),
				describe(compare(notes(null, "", "b"), notes("a", "", "b"), notes("a", "a", "a")).getDifferences()));
		// matched by ID with an object of a class that has no such attribute
		EObject book = m.book("1", "t");
		book.eSet(m.note, "x");
		// Book 1 pairs with library 1 by ID; the library has no note or title, so both show as
		// changes besides the one on the ID.
		assertEquals(List.of("CHANGE LEFT 1.id 1", "CHANGE LEFT 1.note x", "CHANGE LEFT 1.title t"), describe(compare(book, m.library("1"), null).getDifferences()));
	}

	@Test
	void matchesProxyWithResolvedSubtypeObject() {
		EObject novel = EcoreUtil.create(m.novel);
		novel.eSet(m.bookId, "n1");
		new ResourceImpl(URI.createURI("t.xmi")).getContents().add(novel);
		EObject left = m.library("lib"), right = m.library("lib");
		left.eSet(m.favourite, proxy(m.book, "t.xmi#n1"));
		right.eSet(m.favourite, novel);

		Comparison comparison = compare(left, right, null);

		// A book-typed proxy naming the novel counts as equal to the resolved novel, so the
		// favourite references give no difference.
		assertEquals(List.of(), comparison.getDifferences());
		// A novel-typed proxy does not match a plain book that is not a proxy.
		assertFalse(comparison.getEqualityHelper().matchingValues(proxy(m.novel, "t.xmi#n1"), EcoreUtil.create(m.book)));
	}

	@Test
	void oppositeReferenceChangesAreEquivalent() {
		EObject left = m.library("lib", m.book("b1", "Dune"), m.book("b2", "Emma"));
		EObject right = EcoreUtil.copy(left);
		left.eSet(m.favourite, left.eContents().get(0));
		right.eSet(m.favourite, right.eContents().get(1));

		Comparison comparison = compare(left, right, null);

		// The one equivalence joins the change of lib.favourite to b1 with that of b1.favouredBy;
		// the b2.favouredBy change stays outside it, among the three differences.
		assertEquals(1, comparison.getEquivalences().size());
		assertEquals(List.of("CHANGE LEFT b1.favouredBy lib", "CHANGE LEFT lib.favourite b1"),
				describe(comparison.getEquivalences().getFirst().getDifferences()));
		assertEquals(List.of("CHANGE LEFT b1.favouredBy lib", "CHANGE LEFT b2.favouredBy lib", "CHANGE LEFT lib.favourite b1"),
				describe(comparison.getDifferences()));
	}

	@Test
	void runsPostProcessorsAndRemovesResourceChangeAdapters() {
		List<String> calls = new ArrayList<>();
		IPostProcessor recorder = (IPostProcessor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IPostProcessor.class }, (proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				});
		// The pattern covers this test's library package, so the recorder is expected to run on
		// these models.
		CompareBuilder.registerPostProcessor(recorder, Pattern.compile("http://test/lib"), null, 1);
		ResourceSet left = resourceSet(m.library("lib")), right = resourceSet(m.library("lib"));
		DefaultComparisonScope scope = new DefaultComparisonScope(left, right, null);
		try {
			Comparison comparison = new CompareBuilder().configureMatchEngine().build().compare(scope);
			assertEquals(List.of("postMatch", "postDiff", "postRequirements", "postEquivalences", "postComparison"), calls);
			assertEquals(1, comparison.eAdapters().stream().filter(ResourceChangeAdapter.class::isInstance).count());

			CompareBuilder.removeResourceChangeAdapters(comparison, scope);

			// No ResourceChangeAdapter may stay on the comparison, the two resource sets or their
			// resources.
			for (Notifier notifier : List.of(comparison, left, right, left.getResources().getFirst(), right.getResources().getFirst())) {
				assertNull(EcoreUtil.getAdapter(notifier.eAdapters(), ResourceChangeAdapter.class));
			}
		} finally {
			CompareBuilder.postProcessorRegistry.remove(recorder.getClass().getName());
		}
	}

	private static Comparison compare(Notifier left, Notifier right, Notifier origin) {
		return new CompareBuilder().configureMatchEngine().build().compare(new DefaultComparisonScope(left, right, origin));
	}

	/** A library of books with IDs 1, 2, ... whose notes are the given values, {@code null} leaving one unset. */
	private EObject notes(String... values) {
		EObject[] books = new EObject[values.length];
		for (int i = 0; i < values.length; i++) {
			books[i] = m.book(String.valueOf(i + 1), "t");
			if (values[i] != null) {
				books[i].eSet(m.note, values[i]);
			}
		}
		return m.library("lib", books);
	}

	private static EObject proxy(EClass type, String uri) {
		InternalEObject result = (InternalEObject) EcoreUtil.create(type);
		result.eSetProxyURI(URI.createURI(uri));
		return result;
	}

	private static ResourceSet resourceSet(EObject root) {
		ResourceSet result = new ResourceSetImpl();
		result.getResources().add(new ResourceImpl(URI.createURI("m.xmi")));
		result.getResources().getFirst().getContents().add(root);
		return result;
	}

	/** The differences as sorted "KIND SOURCE ownerId.feature value", an object value shown by its ID. */
	static List<String> describe(List<Diff> diffs) {
		// The owner is named by the ID of an object of its match and an EObject value by its own
		// ID, so both need an ID attribute.
		return diffs.stream().map(d -> d.getKind() + " " + d.getSource() + " " + id(MatchUtil3.getFirstObject(d.getMatch())) + "."
				+ MatchUtil.getStructuralFeature(d).getName() + " " + (MatchUtil.getValue(d) instanceof EObject o ? id(o) : MatchUtil.getValue(d)))
				.sorted().toList();
	}

	private static Object id(EObject object) {
		return object.eGet(object.eClass().getEIDAttribute());
	}
}
