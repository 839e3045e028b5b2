package app.compare;

import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.dalvavo.emf.common.ecore.EClassUtil;

import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.ResourceAttachmentChange;
import org.eclipse.emf.compare.utils.ReferenceUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

/**
 * A utility for providing additional query operations on EMF Compare matches.
 * 
 */
public class MatchUtil3 {
	private MatchUtil3() {
		super();
	}

	/**
	 * The first object of any available side of the {@code match}.
	 * 
	 * @param match a match
	 * 
	 * @return the first object available in order of {@linkplain Match#getLeft()
	 *         left}, {@linkplain Match#getRight() right}, and finally
	 *         {@linkplain Match#getOrigin() origin}
	 */
	public static EObject getFirstObject(Match match) {
		return getFirstObjectOfType(match, EObject.class);
	}

	/**
	 * Get the first object of the given {@code type} of any available side of
	 * the {@code match}.
	 * 
	 * @param match a match
	 * @param type the type of side that is interesting
	 * 
	 * @return the first object of the {@code type} available in order of
	 *         {@linkplain Match#getLeft() left}, {@linkplain Match#getRight()
	 *         right}, and finally {@linkplain Match#getOrigin() origin}
	 */
	public static <T extends EObject> T getFirstObjectOfType(Match match,
			Class<T> type) {

		EObject left = match.getLeft();
		if (type.isInstance(left)) {
			return type.cast(left);
		}

		EObject right = match.getRight();
		if (type.isInstance(right)) {
			return type.cast(right);
		}

		EObject origin = match.getOrigin();
		if (type.isInstance(origin)) {
			return type.cast(origin);
		}

		return null;
	}

	/**
	 * Checks the sides of the {@code match} for objects present on each side of
	 * the comparison.
	 * 
	 * @param match a match
	 * 
	 * @return all objects present on the {@linkplain Match#getLeft() left},
	 *         {@linkplain Match#getRight() right}, and {@linkplain Match#getOrigin()
	 *         origin} sides
	 */
	public static List<EObject> getAllObjects(Match match) {
		return getAllObjectsOfType(match, EObject.class);
	}

	/**
	 * Checks the sides of the {@code match} for objects of the given
	 * {@code type} present on each side of the comparison.
	 * 
	 * @param match a match
	 * @param type the type of side that is interesting
	 * 
	 * @return all objects of the {@code type} present on the
	 *         {@linkplain Match#getLeft() left}, {@linkplain Match#getRight()
	 *         right}, and {@linkplain Match#getOrigin() origin} sides
	 */
	public static <T extends EObject> List<T> getAllObjectsOfType(Match match,
			Class<T> type) {

		List<T> result = new UniqueEList.FastCompare<>(3);

		EObject left = match.getLeft();
		if (type.isInstance(left)) {
			result.add(type.cast(left));
		}

		EObject right = match.getRight();
		if (type.isInstance(right)) {
			result.add(type.cast(right));
		}

		EObject origin = match.getOrigin();
		if (type.isInstance(origin)) {
			result.add(type.cast(origin));
		}

		return result;
	}

	/**
	 * Checks the sides of the {@code m} for objects referenced by any such
	 * object in the {@code eReference}.
	 * 
	 * @param m a match
	 * @param eReference a kind of reference
	 * 
	 * @return all matches for objects referenced by the {@link #getAllObjects(Match)
	 *         objects on the sides of the {@code m}}
	 */
	public static Set<Match> getMatchesReferencedBy(Match m,
			EReference eReference) {

		Comparison comparison = m.getComparison();

		Set<Match> result = Collections
				.newSetFromMap(new IdentityHashMap<Match, Boolean>());

		for (EObject next : getAllObjects(m)) {
			for (Object value : ReferenceUtil.getAsList(next, eReference)) {
				if (value instanceof EObject) {
					Match nextMatch = comparison.getMatch((EObject) value);
					if (nextMatch != null) {
						result.add(nextMatch);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Checks the sides of the {@code m} for objects referenced by any such
	 * object in the {@code eReference}.
	 * 
	 * @param m a match
	 * @param eReference a kind of reference
	 * 
	 * @return differences of matches for objects referenced by the
	 *         {@link #getAllObjects(Match) objects on the sides of the {@code m}}
	 */
	public static Set<Diff> getDifferencesReferencedBy(Match m,
			EReference eReference) {

		Comparison comparison = m.getComparison();

		Set<Diff> result = Collections
				.newSetFromMap(new IdentityHashMap<Diff, Boolean>());

		for (EObject next : getAllObjects(m)) {
			for (Object value : ReferenceUtil.getAsList(next, eReference)) {
				if (value instanceof EObject) {
					Match nextMatch = comparison.getMatch((EObject) value);
					if (nextMatch != null) {
						result.addAll(nextMatch.getDifferences());
					}
				}
			}
		}

		return result;
	}

	/**
	 * Checks the sides of the {@code m} for objects referenced by any such
	 * object in the {@code eReference}.
	 * 
	 * @param m a match
	 * @param eReference a kind of reference
	 * 
	 * @return all differences, including those of sub-matches, of matches for
	 *         objects referenced by the {@link #getAllObjects(Match) objects on
	 *         the sides of the {@code m}}
	 */
	public static Set<Diff> getAllDifferencesReferencedBy(Match m,
			EReference eReference) {

		Comparison comparison = m.getComparison();

		Set<Diff> result = Collections
				.newSetFromMap(new IdentityHashMap<Diff, Boolean>());

		for (EObject next : getAllObjects(m)) {
			for (Object value : ReferenceUtil.getAsList(next, eReference)) {
				if (value instanceof EObject) {
					Match nextMatch = comparison.getMatch((EObject) value);
					if (nextMatch != null) {
						Iterables.addAll(result, nextMatch.getAllDifferences());
					}
				}
			}
		}

		return result;
	}

	/**
	 * Tests whether the given {@code difference} is a difference to which the
	 * given {@code object} is a containment change value or a side of the match
	 * of a resource attachment change.
	 * 
	 * @param difference a difference
	 * @param object an object
	 * 
	 * @return whether the {@code difference} is a difference for the
	 *         {@code object} itself
	 */
	public static boolean isContainmentChangeTo(Diff difference,
			EObject object) {

		if (difference instanceof ReferenceChange) {
			ReferenceChange refChange = (ReferenceChange) difference;
			return refChange.getReference().isContainment() && refChange
					.getValue() == object;
		} else if (difference instanceof ResourceAttachmentChange) {
			Match match = difference.getMatch();
			if (match != null) {
				if (match.getLeft() == object) {
					return true;
				} else if (match.getRight() == object) {
					return true;
				} else if (match.getOrigin() == object) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Tests whether the sides of the {@code match} are data-type objects.
	 * 
	 * @param match a match
	 * 
	 * @return whether the match has sides and all are of data-type classes
	 */
	public static boolean isDataTypeMatch(Match match) {
		List<EObject> sides = getAllObjects(match);
		return !sides.isEmpty() && sides.stream().allMatch(o -> EClassUtil.isDataType(o.eClass()));
	}

	/**
	 * Iterate over the differences of the containers of the sides of the
	 * {@code match}.
	 * 
	 * @param m a match
	 * 
	 * @return all containment changes introduced to the sides of the
	 *         {@code m}
	 */
	public static Iterable<Diff> getContainerDifferences(Match m) {
		final Comparison comparison = m.getComparison();

		List<Iterable<Diff>> containerDiffs = new UniqueEList.FastCompare<>(3);
		for (EObject object : getAllObjects(m)) {
			Match container = comparison.getMatch(object.eContainer());
			if (container != null) {
				containerDiffs.add(container.getDifferences());
			}
		}

		// Merge these unto one iterable
		Iterable<Diff> allContainerDiffs;
		switch (containerDiffs.size()) {
		case 1:
			allContainerDiffs = containerDiffs.get(0);
			break;
		default:
			allContainerDiffs = Iterables.concat(containerDiffs);
			break;
		}

		/*
		 * But of course, only the containment diffs
		 */
		return Iterables.filter(allContainerDiffs, diff -> {

			if (diff instanceof ReferenceChange) {
				ReferenceChange containerChange = (ReferenceChange) diff;
				return containerChange.getReference().isContainment()
						&& comparison.getMatch(containerChange.getValue()) == m;
			}

			return false;
		});
	}
}
