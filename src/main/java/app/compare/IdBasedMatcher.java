/*
 * Builds the matches of a comparison by pairing the objects of the left, right and origin sides
 * that share a computed ID, nesting each new match under the match of its container. createMatches
 * collects the top-level matches through matchAndCollect and doMatch. These walk the sides in that
 * order and share two maps across them: the matches for each ID, and the match of each object seen
 * so far. Objects whose ID is null are gathered per side and handed to the delegate, or, without a
 * delegate, each given a match of its own.
 */
package app.compare;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.ComparePackage;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.match.eobject.IEObjectMatcher;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

/**
 * A matcher that pairs the objects of the compared sides by an ID, handing the objects without an ID
 * to a delegate matcher.
 */
public class IdBasedMatcher implements IEObjectMatcher {

	private final IEObjectMatcher delegate;

	private final Function<EObject, String> idComputation;

	/**
	 * The delegate may be null; then objects without an ID are not paired at all.
	 */
	public IdBasedMatcher(IEObjectMatcher delegateWhenNoID, Function<EObject, String> idComputation) {
		this.delegate = delegateWhenNoID;
		this.idComputation = idComputation;
	}

	@Override
	public void createMatches(Comparison comparison, Iterator<? extends EObject> leftEObjects,
			Iterator<? extends EObject> rightEObjects, Iterator<? extends EObject> originEObjects, Monitor monitor) {
		final List<EObject> left = new ArrayList<>();
		final List<EObject> right = new ArrayList<>();
		final List<EObject> origin = new ArrayList<>();

		// Only top-level matches are added here; nested ones reach the comparison through their
		// parent's submatches.
		comparison.getMatches().addAll(matchAndCollect(leftEObjects, rightEObjects, originEObjects, left, right, origin));

		if (delegate != null) {
			delegate.createMatches(comparison, left.iterator(), right.iterator(), origin.iterator(), monitor);
		} else {
			addOneSided(comparison, left, ComparePackage.Literals.MATCH__LEFT);
			addOneSided(comparison, right, ComparePackage.Literals.MATCH__RIGHT);
			addOneSided(comparison, origin, ComparePackage.Literals.MATCH__ORIGIN);
		}
	}

	/**
	 * Each such match has just the one side set and sits at the top level, not under its
	 * container's match.
	 */
	private void addOneSided(Comparison comparison, List<EObject> objects, EReference side) {
		for (EObject next : objects) {
			final Match match = CompareFactory.eINSTANCE.createMatch();
			match.eSet(side, next);
			comparison.getMatches().add(match);
		}
	}

	/**
	 * Hook for subclasses; the lists passed in are filled with the objects that have no ID.
	 */
	protected Set<Match> matchAndCollect(Iterator<? extends EObject> leftEObjects,
			Iterator<? extends EObject> rightEObjects, Iterator<? extends EObject> originEObjects,
			List<EObject> leftUnmatchedRoots, List<EObject> rightUnmatchedRoots, List<EObject> originUnmatchedRoots) {
		return doMatch(leftEObjects, rightEObjects, originEObjects, leftUnmatchedRoots, rightUnmatchedRoots,
				originUnmatchedRoots);
	}

	/**
	 * Groups the objects of the three sides by ID into matches, each nested under the match of its
	 * container, and lists the objects without an ID as unmatched.
	 */
	protected Set<Match> doMatch(Iterator<? extends EObject> left, Iterator<? extends EObject> right,
			Iterator<? extends EObject> origin, List<EObject> unmatchedLeft, List<EObject> unmatchedRight,
			List<EObject> unmatchedOrigin) {
		// Insertion order keeps the matches in the order their first objects were visited.
		final Set<Match> result = new LinkedHashSet<>();
		final Map<String, List<Match>> byId = new HashMap<>();
		final Map<EObject, Match> byObject = new HashMap<>();

		matchSide(left, ComparePackage.Literals.MATCH__LEFT, unmatchedLeft, byId, byObject, result);
		matchSide(right, ComparePackage.Literals.MATCH__RIGHT, unmatchedRight, byId, byObject, result);
		matchSide(origin, ComparePackage.Literals.MATCH__ORIGIN, unmatchedOrigin, byId, byObject, result);

		return result;
	}

	private void matchSide(Iterator<? extends EObject> objects, EReference side, List<EObject> unmatched,
			Map<String, List<Match>> byId, Map<EObject, Match> byObject, Set<Match> result) {
		while (objects.hasNext()) {
			final EObject next = objects.next();
			final String id = idComputation.apply(next);
			if (id == null) {
				unmatched.add(next);
				continue;
			}

			// Pair with the first match of this ID that has no object on this side yet
			final List<Match> candidates = byId.computeIfAbsent(id, key -> new ArrayList<>());
			// Duplicate IDs on one side give separate matches. With two left objects of ID a and
			// one right one, the second left object finds the first match's left side taken and
			// makes a new match, and the right object joins the first match.
			Match match = candidates.stream().filter(m -> m.eGet(side) == null).findFirst().orElse(null);
			if (match == null) {
				match = CompareFactory.eINSTANCE.createMatch();
				candidates.add(match);

				// byObject only holds objects already visited, so a child nests under its
				// container's match only if the container came earlier in the iteration. A match
				// later joined by other sides keeps the place chosen for its first object.
				final Match parent = byObject.get(next.eContainer());
				if (parent != null) {
					parent.getSubmatches().add(match);
				} else {
					result.add(match);
				}
			}
			match.eSet(side, next);
			byObject.put(next, match);
		}
	}
}
