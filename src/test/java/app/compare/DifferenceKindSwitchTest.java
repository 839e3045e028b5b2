/*
 * Checks DifferenceKindSwitch, a predicate that accepts a diff when its effective kind is in a
 * given set. The effective kind may differ from getKind. The first test filters a real comparison
 * from DiffGraphTest.compare. The second builds matches and diffs by hand to trace how requires,
 * equivalence and refines turn a CHANGE into an ADD or DELETE, or the other way round. kind finds
 * the effective kind by trying a single-kind switch for each kind in enum order.
 */
package app.compare;

import static org.eclipse.emf.compare.DifferenceKind.ADD;
import static org.eclipse.emf.compare.DifferenceKind.CHANGE;
import static org.eclipse.emf.compare.DifferenceKind.DELETE;
import static org.eclipse.emf.compare.DifferenceSource.LEFT;
import static org.eclipse.emf.compare.DifferenceSource.RIGHT;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.EnumSet;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.Equivalence;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.utils.MatchUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.junit.jupiter.api.Test;

/**
 * Job 9: filtering differences by their effective kind with {@link DifferenceKindSwitch}.
 */
class DifferenceKindSwitchTest {

	@Test
	void filtersAComparisonByEffectiveKind() {
		// The left has b1 "Dune" and b2 with sequel b1, and the right has b1 "Dune I" and b3
		// "Emma". This gives a title change, the addition of b2, the deletion of b3 and the
		// setting of b2's sequel.
		List<Diff> diffs = DiffGraphTest.compare("b1", "Dune I", "b3", "Emma").getDifferences();

		// The sequel set is reported as CHANGE but passes the ADD filter, since its effective kind
		// is ADD.
		assertEquals(List.of("ADD books ADD", "CHANGE sequel ADD", "DELETE books DELETE"),
				diffs.stream().filter(new DifferenceKindSwitch(EnumSet.of(ADD, DELETE))).map(DifferenceKindSwitchTest::describe)
						.sorted().toList());
		assertEquals("CHANGE title CHANGE", describe(diffs.stream().filter(new DifferenceKindSwitch(EnumSet.of(CHANGE)))
				.findFirst().orElseThrow()));
	}

	@Test
	void implicitChangesAndRefinementsTakeTheirRelatedKinds() {
		TestModels m = new TestModels();
		EReference sequel = DiffGraphTest.sequel(m);
		EObject deleted = m.book("x", null), set = m.book("y", null), value = m.book("z", null);
		// x and y both point to z through sequel. deletedMatch has only a right side, so x is
		// deleted, and setMatch has only a left side, so y is added.
		deleted.eSet(sequel, value);
		set.eSet(sequel, value);
		List<Diff> adds = DiffGraphTest.diffs(m, LEFT);
		Match root = adds.getFirst().getMatch();
		Match deletedMatch = DiffGraphTest.COMPARE.createMatch(), setMatch = DiffGraphTest.COMPARE.createMatch();
		root.getSubmatches().addAll(List.of(deletedMatch, setMatch));
		deletedMatch.setRight(deleted);
		setMatch.setLeft(set);

		// an unset whose object's deletion requires it is a deletion, when both come from one side
		ReferenceChange unset = DiffGraphTest.change(deletedMatch, sequel, value, CHANGE, LEFT);
		ReferenceChange deletion = DiffGraphTest.change(root, m.books, deleted, DELETE, LEFT);
		deletion.getRequires().add(unset);
		assertEquals(DELETE, kind(unset));
		// Once the deletion comes from the other side, the unset falls back to CHANGE.
		deletion.setSource(RIGHT);
		assertEquals(CHANGE, kind(unset));

		// a set equivalent to additions of its side only is an addition
		ReferenceChange change = DiffGraphTest.change(setMatch, sequel, value, CHANGE, LEFT);
		Equivalence equivalence = DiffGraphTest.COMPARE.createEquivalence();
		equivalence.getDifferences().addAll(List.of(change, adds.getFirst()));
		assertEquals(ADD, kind(change));

		// a refining diff takes the kind of the diff it refines; refined diffs of several kinds make a CHANGE
		AttributeChange added = attributeChange(ADD), removed = attributeChange(DELETE), part = attributeChange(CHANGE);
		part.getRefines().add(added);
		assertEquals(ADD, kind(part));
		part.getRefines().add(removed);
		// Two refined diffs of different kinds make the refining diff a CHANGE, and the refined
		// ADD and DELETE themselves also test as CHANGE.
		assertEquals(List.of(CHANGE, CHANGE, CHANGE), Stream.of(added, removed, part).map(DifferenceKindSwitchTest::kind).toList());
	}

	static AttributeChange attributeChange(DifferenceKind kind) {
		AttributeChange result = DiffGraphTest.COMPARE.createAttributeChange();
		result.setKind(kind);
		return result;
	}

	static String describe(Diff diff) {
		// Gives the reported kind, the feature name and the effective kind.
		return diff.getKind() + " " + MatchUtil.getStructuralFeature(diff).getName() + " " + kind(diff);
	}

	/** The kind whose single-kind switch accepts the diff. */
	static DifferenceKind kind(Diff diff) {
		// Returns null when no kind's switch accepts the diff.
		return Stream.of(DifferenceKind.values()).filter(k -> new DifferenceKindSwitch(EnumSet.of(k)).test(diff))
				.findFirst().orElse(null);
	}
}
