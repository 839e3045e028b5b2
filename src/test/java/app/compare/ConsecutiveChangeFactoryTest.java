/*
 * Builds three-way models of a small dynamic Ecore package whose single-valued containment
 * references change between sides, compares them, and checks the groups that
 * ConsecutiveChangeFactory and RequiredSingleValueChangeFactory create. The constructor and field
 * initializers must finish before compare runs, because the match engine pairs objects by the ID
 * attribute set up there. apply creates one change per handled diff and adds it to that diff's
 * parent match. Only after every change exists does it fill in required differences. describe
 * flattens a change, its causes and its refinements into a string that the assertions compare.
 */
package app.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.dalvavo.emf.compare.extensions.ConsecutiveChange;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Conflict;
import org.eclipse.emf.compare.ConflictKind;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.internal.postprocessor.factories.IChangeFactory;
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
 * Job 6: {@link ConsecutiveChangeFactory} and {@link RequiredSingleValueChangeFactory} grouping the unset and set of
 * a required single-valued feature.
 */
class ConsecutiveChangeFactoryTest {
	static final EcoreFactory F = EcoreFactory.eINSTANCE;
	final EClass node = F.createEClass(), sub = F.createEClass();
	final EAttribute id = F.createEAttribute();
	/**
	 * engine is required and single-valued (1..1), slot is optional (0..1) and items is unbounded
	 * (-1). ref makes all three containment references typed by node and adds each to node.
	 */
	final EReference engine = ref(node, "engine", 1, 1), slot = ref(node, "slot", 0, 1), items = ref(node, "items", 0, -1);

	ConsecutiveChangeFactoryTest() {
		EPackage pkg = F.createEPackage();
		pkg.setNsURI("http://test/consecutive");
		pkg.getEClassifiers().addAll(List.of(node, sub));
		sub.getESuperTypes().add(node);
		id.setName("id");
		id.setEType(EcorePackage.Literals.ESTRING);
		id.setID(true);
		node.getEStructuralFeatures().add(id);
		// Declares a second "slot" on the subclass with lower bound 1, so slot is required only on
		// objects of sub such as c4; the returned reference is not kept.
		ref(sub, "slot", 1, 1);
	}

	EReference ref(EClass owner, String name, int lower, int upper) {
		EReference result = F.createEReference();
		result.setName(name);
		result.setEType(node);
		result.setContainment(true);
		result.setLowerBound(lower);
		result.setUpperBound(upper);
		owner.getEStructuralFeatures().add(result);
		return result;
	}

	/**
	 * Sets the ID attribute to name and, when a feature is given, fills that feature with a new
	 * node whose ID is value. This makes a one-level containment child.
	 */
	EObject obj(EClass c, String name, EReference feature, String value) {
		EObject result = EcoreUtil.create(c);
		result.eSet(id, name);
		if (feature != null) {
			result.eSet(feature, obj(node, value, null, null));
		}
		return result;
	}

	/** Root with c1 and its engine, c4 (of the subclass requiring "slot") and its slot, left c2, else c3. */
	@SuppressWarnings("unchecked")
	Comparison compare(String rightEngine) {
		// Index 0 is left, 1 is right and 2 is origin, matching the argument order of
		// DefaultComparisonScope. c1's engine is e1 on the left, rightEngine on the right and e0
		// in the origin. c4's slot is e6 only on the left. The left swaps c3 (engine e4) for c2
		// (engine e3).
		EObject[] sides = new EObject[3];
		for (int i = 0; i < 3; i++) {
			sides[i] = obj(node, "root", null, null);
			((EList<EObject>) sides[i].eGet(items)).addAll(List.of(obj(node, "c1", engine, new String[] { "e1", rightEngine, "e0" }[i]),
					obj(sub, "c4", slot, i == 0 ? "e6" : "e5"), i == 0 ? obj(node, "c2", engine, "e3") : obj(node, "c3", engine, "e4")));
		}
		return new CompareBuilder().configureMatchEngine().build().compare(new DefaultComparisonScope(sides[0], sides[1], sides[2]));
	}

	/** Runs the factory over the differences as EMF Compare's post-processors do. */
	static List<Diff> apply(Comparison comparison, IChangeFactory factory) {
		List<Diff> created = new ArrayList<>();
		for (Diff diff : comparison.getDifferences()) {
			if (factory.handles(diff)) {
				Diff change = factory.create(diff);
				// Each created change is stored in the parent match next to the diffs it groups,
				// so it belongs to the comparison before requirements are filled.
				factory.getParentMatch(diff).getDifferences().add(change);
				created.add(change);
			}
		}
		// Runs as a second pass so that a change can require another change created later in the
		// loop.
		created.forEach(change -> factory.fillRequiredDifferences(comparison, change));
		return created;
	}

	static String describe(Diff d) {
		if (d instanceof ConsecutiveChange c) {
			return d.getKind() + " " + d.getSource() + " " + c.getCauses().stream().map(ConsecutiveChangeFactoryTest::describe).toList() + " "
					+ c.getRefinedBy().stream().map(ConsecutiveChangeFactoryTest::describe).toList();
		}
		// Any diff that is not a ConsecutiveChange is taken to be a ReferenceChange and is named
		// by its value's ID attribute.
		EObject value = ((ReferenceChange) d).getValue();
		return d.getKind() + " " + value.eGet(value.eClass().getEIDAttribute());
	}

	@Test
	void groupsTheUnsetAndSetOfARequiredSingleValuedFeature() {
		// Right engine e0 equals the origin, so only the left side changes anything.
		Comparison comparison = compare("e0");
		// c1's engine going e0 to e1 becomes a CHANGE made of ADD e1 and DELETE e0. Removing c3
		// groups the deletions of e4 and c3, and adding c2 groups the additions of e3 and c2.
		assertEquals(List.of("CHANGE LEFT [ADD e1] [ADD e1, DELETE e0]", "DELETE LEFT [DELETE e4] [DELETE e4, DELETE c3]",
				"ADD LEFT [ADD e3] [ADD e3, ADD c2]"),
				apply(comparison, new ConsecutiveChangeFactory()).stream().map(ConsecutiveChangeFactoryTest::describe).toList());
		// the slot is only required as the subclass redefines it; the others already refine a consecutive change
		assertEquals(List.of("CHANGE LEFT [ADD e6] [ADD e6, DELETE e5]"),
				apply(comparison, new RequiredSingleValueChangeFactory()).stream().map(ConsecutiveChangeFactoryTest::describe).toList());
		// With no right-side changes, nothing can conflict.
		assertEquals(List.of(), comparison.getConflicts());
	}

	@Test
	void conflictsLeftAndRightChangesOfTheSameFeature() {
		// A right engine of e1 equals the left's new value, which gives a PSEUDO conflict. A right
		// engine of e2 differs and gives a REAL one.
		for (String right : new String[] { "e1", "e2" }) {
			List<Diff> changes = apply(compare(right), new RequiredSingleValueChangeFactory());
			// changes.get(0) is the left-side group and changes.get(1) the right-side one. Both
			// replace e0.
			assertEquals("CHANGE RIGHT [ADD " + right + "] [ADD " + right + ", DELETE e0]", describe(changes.get(1)));
			Conflict conflict = changes.get(0).getConflict();
			assertEquals(List.of(changes.get(0), changes.get(1)), conflict.getDifferences());
			assertEquals(right.equals("e1") ? ConflictKind.PSEUDO : ConflictKind.REAL, conflict.getKind());
		}
	}
}
