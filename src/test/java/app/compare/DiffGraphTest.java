/*
 * Builds the dependency graph of comparison differences with DiffGraph and checks its Graphviz
 * text from DotGraphWriter, or its edges directly. One test compares real models. The others
 * hand-build ReferenceChanges in one match and link them by requires, refines, implies, conflict
 * and equivalence. The last test swaps in a merge consumer over CompareBuilder's shared static
 * merger registry, so it removes the mergers it registers in a finally block. compare, sequel,
 * diffs and change are static so other test classes can reuse them.
 */
package app.compare;

import static org.eclipse.emf.compare.DifferenceKind.ADD;
import static org.eclipse.emf.compare.DifferenceSource.LEFT;
import static org.eclipse.emf.compare.DifferenceSource.RIGHT;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Conflict;
import org.eclipse.emf.compare.ConflictKind;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.Equivalence;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.merge.AttributeChangeMerger;
import org.eclipse.emf.compare.merge.ReferenceChangeMerger;
import org.eclipse.emf.compare.scope.DefaultComparisonScope;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.junit.jupiter.api.Test;

/**
 * Job 8: the dependency graph of a comparison's differences and its Graphviz form.
 */
class DiffGraphTest {
	static final CompareFactory COMPARE = CompareFactory.eINSTANCE;

	@Test
	void writesTheRequiresGraphOfAComparison() {
		// The right library has only b1 "Dune", so the left adds b2 and sets b2's sequel to b1.
		Comparison comparison = compare("b1", "Dune");

		String dot = new DotGraphWriter(new DiffGraph().addAll(comparison.getDifferences())).toString();

		// Two nodes, with an edge showing that setting b2's sequel requires b2's addition.
		assertEquals("""
				digraph "DiffGraph" {
				graph [
				    layout=dot;
				    label="DiffGraph";
				];

				// nodes
				_1 [shape=box,style=filled,label="ReferenceChange\\nleft: lib::b2\\nkind: CHANGE\\nsource: LEFT\\nreference: lib::Book::sequel\\nvalue: lib::b1",fillcolor="#e6cfcf"];
				_2 [shape=box,style=filled,label="ReferenceChange\\nleft: lib\\nright: lib\\nkind: ADD\\nsource: LEFT\\nreference: lib::Library::books\\nvalue: lib::b2",fillcolor="#e6cfcf"];

				// edges
				_1 -> _2 [label=requiresRelation,dir=forward,color="#33663e",fontcolor="#33663e",style=solid,penwidth=1];

				}
				""", dot);
	}

	@Test
	void pullsInRelatedDiffsAndDashesCyclesOfOneKind() {
		// Five LEFT additions of books b0 to b4 in one match; in the expected dot, d0 to d4 appear
		// as nodes _1 to _5.
		List<Diff> d = diffs(new TestModels(), LEFT, LEFT, LEFT, LEFT, LEFT);
		// d0 and d1 require each other, d0 refines d2, and d2 and d3 form a cycle of different
		// kinds (d2 implies d3, d3 requires d2). A conflict holds d1 to d3, and an equivalence
		// holds d3 and d4.
		d.get(0).getRequires().add(d.get(1));
		d.get(1).getRequires().add(d.get(0));
		d.get(0).getRefines().add(d.get(2));
		d.get(2).getImplies().add(d.get(3));
		d.get(3).getRequires().add(d.get(2));
		Conflict conflict = COMPARE.createConflict();
		conflict.setKind(ConflictKind.REAL);
		conflict.getDifferences().addAll(d.subList(1, 4));
		Equivalence equivalence = COMPARE.createEquivalence();
		equivalence.getDifferences().addAll(d.subList(3, 5));

		// Only d0 is added, yet every diff shows up, because the graph follows the relations. The
		// requires cycle d0 and d1 is drawn dashed with a "!" label, while the mixed cycle d2 and
		// d3 stays solid. Conflict edges run from d1 to each other member, and equivalence edges
		// have no direction.
		String dot = new DotGraphWriter(new DiffGraph().addDiff(d.get(0))).toString();

		assertEquals(List.of("_2 -> _1 [label=\"!requiresRelation\",dir=forward,style=dashed,penwidth=2];",
				"_4 -> _3 [label=requiresRelation,dir=forward,style=solid,penwidth=1];",
				"_4 -> _5 [label=equivalenceRelation,dir=none,style=solid,penwidth=1];",
				"_3 -> _4 [label=impliesRelation,dir=forward,style=solid,penwidth=1];",
				"_2 -> _3 [label=\"conflict[REAL]\",dir=none,style=solid,penwidth=1];",
				"_2 -> _4 [label=\"conflict[REAL]\",dir=none,style=solid,penwidth=1];",
				"_1 -> _2 [label=\"!requiresRelation\",dir=forward,style=dashed,penwidth=2];",
				"_1 -> _3 [label=refinesRelation,dir=forward,style=solid,penwidth=1];"),
				dot.lines().filter(line -> line.contains("->"))
						.map(line -> line.replaceAll(",color=\"#\\w+\",fontcolor=\"#\\w+\"", "")).toList());
	}

	@Test
	void mergeConsumerDrawsTheMergersRelations() {
		// d0 to d2 are LEFT, d3 and d4 are RIGHT, and an attribute change added to the same match
		// becomes d5.
		List<Diff> d = diffs(new TestModels(), LEFT, LEFT, LEFT, RIGHT, RIGHT);
		Diff attributeChange = COMPARE.createAttributeChange();
		d.getFirst().getMatch().getDifferences().add(attributeChange);
		d.add(attributeChange);
		d.get(0).getRequires().add(d.get(1));
		d.get(0).getImplies().add(d.get(2));
		d.get(4).getRequires().add(d.get(3));
		attributeChange.getRequires().add(d.get(1));
		Conflict conflict = COMPARE.createConflict();
		conflict.setKind(ConflictKind.REAL);
		conflict.getDifferences().addAll(List.of(d.get(0), d.get(3)));

		// The registry is static and shared with other tests, hence the removal in the finally
		// block.
		CompareBuilder.registerMerger(new ReferenceChangeMerger(), 10);
		CompareBuilder.registerMerger(new AttributeChangeMerger(), 10);
		try {
			DiffGraph graph = new DiffGraph(DiffGraph.createMergeConsumer(CompareBuilder.mergerRegistry, false)).addAll(d);

			// The edges are requires as mergeDependency, implies as resultingMerge and the
			// conflict as rejection. The right-side pair's edge runs from d3 to d4 even though d4
			// requires d3. Edges are mapped to index pairs and sorted so their order does not
			// matter.
			assertEquals(List.of("0 mergeDependencyRelation 1", "0 rejectionRelation 3", "0 resultingMergeRelation 2",
					"3 mergeDependencyRelation 4", "5 mergeDependencyRelation 1"), graph.getNetwork().edges().stream()
							.map(e -> d.indexOf(e.getSource()) + " " + e.label() + " " + d.indexOf(e.getTarget())).sorted().toList());
		} finally {
			CompareBuilder.mergerRegistry.remove(ReferenceChangeMerger.class.getName());
			CompareBuilder.mergerRegistry.remove(AttributeChangeMerger.class.getName());
		}
	}

	/** Compares lib{b1 "Dune", b2 "Messiah" with sequel b1} (left) with a lib of the given book IDs and titles. */
	static Comparison compare(String... rightBooks) {
		// The left library holds b1 "Dune" and b2 "Messiah", with b2's sequel set to b1. The
		// arguments are ID and title pairs for the right books, and a trailing odd argument is
		// dropped by the integer division. A null origin makes the comparison two-way.
		TestModels m = new TestModels();
		EReference sequel = sequel(m);
		EObject b1 = m.book("b1", "Dune"), b2 = m.book("b2", "Messiah");
		b2.eSet(sequel, b1);
		EObject[] right = new EObject[rightBooks.length / 2];
		for (int i = 0; i < right.length; i++) {
			right[i] = m.book(rightBooks[2 * i], rightBooks[2 * i + 1]);
		}
		return new CompareBuilder().configureMatchEngine().build()
				.compare(new DefaultComparisonScope(m.library("lib", b1, b2), m.library("lib", right), null));
	}

	/**
	 * Adds a non-containment single reference to the TestModels instance's own book class, so each
	 * caller passes a fresh TestModels.
	 */
	static EReference sequel(TestModels m) {
		EReference sequel = TestModels.ECORE.createEReference();
		sequel.setName("sequel");
		sequel.setEType(m.book);
		m.book.getEStructuralFeatures().add(sequel);
		return sequel;
	}

	/** Book additions of the given sources, in one match of a comparison. */
	static List<Diff> diffs(TestModels m, DifferenceSource... sources) {
		// The match is put into a fresh comparison so the diffs added to it have a comparison.
		Match match = COMPARE.createMatch();
		COMPARE.createComparison().getMatches().add(match);
		List<Diff> result = new ArrayList<>();
		for (DifferenceSource source : sources) {
			// Book IDs run b0, b1 and so on, taken from the list size before each addition; the
			// titles are null.
			result.add(change(match, m.books, m.book("b" + result.size(), null), ADD, source));
		}
		return result;
	}

	static ReferenceChange change(Match match, EReference reference, EObject value, DifferenceKind kind,
			DifferenceSource source) {
		ReferenceChange result = COMPARE.createReferenceChange();
		result.setReference(reference);
		result.setValue(value);
		result.setKind(kind);
		result.setSource(source);
		// Adding the change to the match's differences is what makes getMatch return that match.
		match.getDifferences().add(result);
		return result;
	}
}
