/*
 * Checks how CMOFPostProcessor changes differences, requirements and conflicts on references
 * carrying "subsets" annotations, using a dynamic metamodel built per test instance. ref() makes
 * node-typed references, and when supersets are given it adds an annotation with source "subsets"
 * naming them. model() builds a left or right variant of one tree, and obj() records each object
 * by id in objects. compare() registers the post-processor only for one comparison. The tests read
 * results through describe() as "KIND reference id" strings and through requirement links,
 * conflict kinds and cancellation.
 */
package net.dalvavo.emf.compare.postprocessor;

import static org.eclipse.emf.compare.DifferenceKind.ADD;
import static org.eclipse.emf.compare.DifferenceKind.DELETE;
import static org.eclipse.emf.compare.DifferenceKind.MOVE;
import static org.eclipse.emf.compare.DifferenceSource.LEFT;
import static org.eclipse.emf.compare.DifferenceSource.RIGHT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import app.compare.CompareBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.ComparisonCanceledException;
import org.eclipse.emf.compare.Conflict;
import org.eclipse.emf.compare.ConflictKind;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.scope.DefaultComparisonScope;
import org.eclipse.emf.ecore.EAnnotation;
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
 * Job 5: {@link CMOFPostProcessor} on references carrying "subsets" annotations.
 */
class CMOFPostProcessorTest {
	static final EcoreFactory F = EcoreFactory.eINSTANCE;
	final EPackage pkg = F.createEPackage();
	final EClass node = F.createEClass(), sub = F.createEClass();
	final EAttribute id = F.createEAttribute();
	final Map<String, EObject> objects = new HashMap<>();
	/**
	 * parent subsets owners and owner subsets related, both single-valued; Sub's own reference
	 * named r subsets s, while Node's r is an unannotated containment. ref() reads node, so node
	 * must stay declared above these fields.
	 */
	final EReference owners = ref(node, "owners", false, -1), children = ref(node, "children", true, -1),
			parent = ref(node, "parent", false, 1, owners), r = ref(node, "r", true, -1), s = ref(node, "s", false, -1),
			related = ref(node, "related", false, -1), owner = ref(node, "owner", false, 1, related),
			subR = ref(sub, "r", false, -1, s);

	CMOFPostProcessorTest() {
		pkg.setNsURI("http://test/cmof");
		pkg.getEClassifiers().addAll(List.of(node, sub));
		sub.getESuperTypes().add(node);
		id.setName("id");
		id.setEType(EcorePackage.Literals.ESTRING);
		id.setID(true);
		node.getEStructuralFeatures().add(id);
		// children and parent are opposites, so putting m among p2's children sets m's parent to
		// p2.
		children.setEOpposite(parent);
		parent.setEOpposite(children);
	}

	/**
	 * An upper bound of -1 makes the reference many-valued; the annotation's references list the
	 * supersets in the order given.
	 */
	EReference ref(EClass owner, String name, boolean containment, int upper, EReference... supersets) {
		EReference result = F.createEReference();
		result.setName(name);
		result.setEType(node);
		result.setContainment(containment);
		result.setUpperBound(upper);
		if (supersets.length > 0) {
			EAnnotation subsets = F.createEAnnotation();
			subsets.setSource("subsets");
			subsets.getReferences().addAll(List.of(supersets));
			result.getEAnnotations().add(subsets);
		}
		owner.getEStructuralFeatures().add(result);
		return result;
	}

	EObject obj(EClass c, String name) {
		EObject result = EcoreUtil.create(c);
		result.eSet(id, name);
		// A later object with the same id replaces the entry, so the map always holds the objects
		// of the model built last.
		objects.put(name, result);
		return result;
	}

	@SuppressWarnings("unchecked")
	static void add(EObject o, EReference f, EObject... values) {
		((EList<EObject>) o.eGet(f)).addAll(List.of(values));
	}

	/** Left: m moved from p1 to p2, c's and d's owner set from o to n, x added under c in r, Sub's r and s. */
	EObject model(boolean left) {
		// Every call creates all nine objects anew and registers them again.
		EObject root = obj(node, "root"), p1 = obj(node, "p1"), p2 = obj(node, "p2"), c = obj(sub, "c"),
				d = obj(node, "d"), o = obj(node, "o"), n = obj(node, "n"), m = obj(node, "m"), x = obj(node, "x");
		add(root, children, p1, p2, c, d, o, n);
		// Left puts m under p2 and right under p1; through the opposite, this also sets m's
		// parent.
		add(left ? p2 : p1, children, m);
		add(m, owners, left ? p2 : p1);
		c.eSet(owner, left ? n : o);
		add(c, related, left ? n : o);
		d.eSet(owner, left ? n : o);
		// Only the left gets d's related n and c's x in Node's r, Sub's r and s; x is contained
		// through Node's r, and the other two only refer to it.
		if (left) {
			add(d, related, n);
			add(c, r, x);
			add(c, subR, x);
			add(c, s, x);
		}
		return root;
	}

	List<Diff> diffs(Comparison comparison, String name) {
		// getMatch accepts an object from any side, so the objects recorded from the last model
		// built still find their match.
		return comparison.getMatch(objects.get(name)).getDifferences();
	}

	static List<String> describe(List<Diff> diffs) {
		// Every diff must be a ReferenceChange; the value's id is read through its class's ID
		// attribute, giving strings such as "ADD owners p2".
		return diffs.stream().map(d -> (ReferenceChange) d)
				.map(d -> d.getKind() + " " + d.getReference().getName() + " " + d.getValue().eGet(d.getValue().eClass().getEIDAttribute())).toList();
	}

	Comparison compare(EObject left, EObject right, EObject origin, BasicMonitor monitor) {
		// Registered for the package's nsURI with rank 10 and removed in finally, so a comparison
		// built outside this helper does not get it from here.
		CompareBuilder.registerPostProcessor(new CMOFPostProcessor(), Pattern.compile(pkg.getNsURI()), null, 10);
		try {
			return new CompareBuilder().configureMatchEngine().build().compare(new DefaultComparisonScope(left, right, origin), monitor);
		} finally {
			CompareBuilder.postProcessorRegistry.remove(CMOFPostProcessor.class.getName());
		}
	}

	@Test
	void splitsLinksAndUnlinksDifferencesInsideAComparison() {
		List<String> tasks = new ArrayList<>();
		BasicMonitor monitor = new BasicMonitor() {
			@Override
			public void subTask(String name) {
				tasks.add(name);
			}
		};
		// three-way, then two-way: the same differences, the right side standing for the origin
		for (boolean threeWay : new boolean[] { true, false }) {
			tasks.clear();
			// model(false) is built last, so objects holds the origin's objects in the three-way
			// run and the right's in the two-way run.
			Comparison comparison = compare(model(true), model(false), threeWay ? model(false) : null, monitor);
			// m moved between parents while its superset "owners" changed too: a delete and an add of "parent"
			List<Diff> m = diffs(comparison, "m");
			// m's single-valued parent change from p1 to p2 comes out as ADD p2 and DELETE p1,
			// with the addition requiring the deletion.
			assertEquals(List.of("ADD owners p2", "DELETE owners p1", "ADD parent p2", "DELETE parent p1"), describe(m));
			assertEquals(List.of(m.get(3)), m.get(2).getRequires());
			// c's owner changed from o to n while its superset "related" lost o and gained n: split; d's "related" kept o
			List<Diff> c = diffs(comparison, "c");
			assertEquals(List.of("ADD r x", "ADD s x", "ADD related n", "DELETE related o", "ADD owner n", "DELETE owner o", "ADD r x"), describe(c));
			// c's owner change is split the same way, ADD owner n requiring DELETE owner o, since
			// its superset related both lost o and gained n.
			assertEquals(List.of(c.get(5)), c.get(4).getRequires());
			// d's owner stays one CHANGE: its related gained n but lost nothing, the right model
			// giving d no related values.
			assertEquals(List.of("ADD related n", "CHANGE owner n"), describe(diffs(comparison, "d")));
			// the addition to "r", in Sub that of its "r" subsetting "s", implies the addition to "s"; Sub's "r" no longer requires it
			assertEquals(List.of(c.get(1)), c.get(0).getImplies());
			assertEquals(List.of(c.get(1)), c.get(0).getRequiredBy());
			// Only subtask names are recorded; the requirements phase must report before the
			// comparison phase, with 11 and then 13 differences counted.
			assertEquals(List.of("Post-processing the requirements of difference 1 of 11...",
					"Post-processing the comparison of difference 1 of 13..."), tasks);
		}
	}

	@Test
	void aSplitChangeHandsOnlyTheDeletionsOfItsOldValueToTheDeletion() {
		// Built without compare(), so this helper does not register the post-processor;
		// postRequirements is then called directly on c's owner change.
		Comparison comparison = new CompareBuilder().configureMatchEngine().build().compare(new DefaultComparisonScope(model(true), model(false), null));
		List<Diff> c = diffs(comparison, "c");
		ReferenceChange ownerChange = (ReferenceChange) c.stream().filter(d -> ((ReferenceChange) d).getReference() == owner).findFirst().get();
		// Two extra diffs on children, for o and for p1, are in no match; adding them to
		// requiredBy makes each require the owner change.
		ReferenceChange deleteO = change(DELETE, LEFT, children), deleteP1 = change(DELETE, LEFT, children);
		deleteO.setValue(objects.get("o"));
		deleteP1.setValue(objects.get("p1"));
		ownerChange.getRequiredBy().addAll(List.of(deleteO, deleteP1));
		new CMOFPostProcessor().postRequirements(comparison, new BasicMonitor());
		// The clone sits right after the original in c's differences.
		Diff clone = c.get(c.indexOf(ownerChange) + 1);
		assertEquals(List.of("ADD owner n", "DELETE owner o"), describe(List.of(ownerChange, clone)));
		// Worked: deleteO's value o is the owner's old value, so it moves to the DELETE clone,
		// which the ADD it was split from also requires; deleteP1's value p1 is not an owner value
		// and stays with ownerChange.
		assertEquals(List.of(ownerChange, deleteO), clone.getRequiredBy());
		assertEquals(List.of(deleteP1), ownerChange.getRequiredBy());
	}

	static ReferenceChange change(DifferenceKind kind, DifferenceSource source, EReference reference) {
		ReferenceChange result = CompareFactory.eINSTANCE.createReferenceChange();
		result.setKind(kind);
		result.setSource(source);
		result.setReference(reference);
		return result;
	}

	@Test
	void makesPseudoMoveVersusDeleteConflictsRealAndStopsWhenCanceled() {
		// left moves n under p1 and d to the front of root's children, right deletes both: the order move is a pseudo conflict made real
		EObject left = model(false);
		// Adding n to p1's children takes it out of root, leaving p1, p2, c, d, o, so moving index
		// 3 to 0 brings d to the front.
		add(objects.get("p1"), children, objects.get("n"));
		((EList<?>) left.eGet(children)).move(0, 3);
		EObject right = model(false);
		// objects now holds the right model's objects, so these removals act on the right only.
		EcoreUtil.remove(objects.get("d"));
		EcoreUtil.remove(objects.get("n"));
		assertEquals(List.of("REAL [MOVE children d, DELETE children d]", "REAL [DELETE children n, MOVE children n]"),
				compare(left, right, model(false), new BasicMonitor()).getConflicts().stream().map(c -> c.getKind() + " " + describe(c.getDifferences())).toList());
		Comparison comparison = CompareFactory.eINSTANCE.createComparison();
		// containment move against delete, the same on a non-containment reference, two deletes
		for (EReference ref : new EReference[] { children, related, children }) {
			Conflict conflict = CompareFactory.eINSTANCE.createConflict();
			conflict.setKind(ConflictKind.PSEUDO);
			// Worked: the conflict count is 0 and then 1 on the first two passes, giving MOVE
			// against DELETE, and 2 on the third, giving DELETE against DELETE.
			conflict.getDifferences().addAll(List.of(change(comparison.getConflicts().size() < 2 ? MOVE : DELETE, LEFT, ref), change(DELETE, RIGHT, ref)));
			comparison.getConflicts().add(conflict);
		}
		CMOFPostProcessor processor = new CMOFPostProcessor();
		processor.postConflicts(comparison, new BasicMonitor());
		// Only the containment move against a delete becomes REAL; the non-containment move and
		// the double delete stay PSEUDO.
		assertEquals(List.of(ConflictKind.REAL, ConflictKind.PSEUDO, ConflictKind.PSEUDO), comparison.getConflicts().stream().map(Conflict::getKind).toList());
		Match match = CompareFactory.eINSTANCE.createMatch();
		comparison.getMatches().add(match);
		// Gives postComparison a difference to reach; with the monitor already canceled it must
		// throw ComparisonCanceledException instead of returning.
		match.getDifferences().add(change(ADD, LEFT, related));
		BasicMonitor canceled = new BasicMonitor();
		canceled.setCanceled(true);
		assertThrows(ComparisonCanceledException.class, () -> processor.postComparison(comparison, canceled));
	}
}
