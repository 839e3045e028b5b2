/*
 * Runs the ID-based match, then walks the match tree depth first with a stack of iterators. A
 * match with exactly one of left, right and origin set is dissolved. Its object goes to the
 * matching unmatched list, its submatches move to the top-level result, and it is detached from
 * its container and dropped from the result. Matches with two or more sides, or none, are kept,
 * and their submatches are still visited.
 */
package app.compare;

import com.google.common.base.Function;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.match.eobject.IEObjectMatcher;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * An override of the {@link IdBasedMatcher} that dissolves one-sided {@link Match}es, reporting
 * their objects as unmatched and lifting their submatches into the top-level result set.
 * 
 */
public class MatchFlatteningMatcher extends IdBasedMatcher {

	public MatchFlatteningMatcher(IEObjectMatcher delegateWhenNoID,
			Function<EObject, String> idComputation) {

		// Both arguments are required; a null one throws NullPointerException naming the
		// parameter.
		super(Objects.requireNonNull(delegateWhenNoID, "delegateWhenNoID"),
				Objects.requireNonNull(idComputation, "idComputation"));
	}

	@Override
	protected Set<Match> doMatch(Iterator<? extends EObject> left, Iterator<? extends EObject> right,
			Iterator<? extends EObject> origin, List<EObject> unmatchedLeft,
			List<EObject> unmatchedRight, List<EObject> unmatchedOrigin) {

		Set<Match> result = super.doMatch(left, right, origin, unmatchedLeft, unmatchedRight,
				unmatchedOrigin);

		flattenMatches(result, unmatchedLeft, unmatchedRight, unmatchedOrigin);

		return result;
	}

	protected void flattenMatches(Set<Match> result, List<EObject> unmatchedLeft,
			List<EObject> unmatchedRight, List<EObject> unmatchedOrigin) {

		Deque<Iterator<Match>> stack = new ArrayDeque<>();

		// The walk iterates over copies because the result set and the submatch lists change while
		// it runs.
		stack.push(new ArrayList<>(result).iterator());

		while (!stack.isEmpty()) {
			Iterator<Match> next = stack.peek();

			if (next.hasNext()) {
				Match match = next.next();
				EList<Match> submatches = match.getSubmatches();

				// Descend into the submatches
				if (!submatches.isEmpty()) {
					// This is pushed before the clearing below, so promoted submatches are still
					// visited through the copy and nested one-sided matches are flattened too.
					stack.push(new ArrayList<>(submatches).iterator());
				}

				EObject l = match.getLeft();
				EObject r = match.getRight();
				EObject o = match.getOrigin();
				if (l != null && r == null && o == null) {
					// Left only
					unmatchedLeft.add(l);
					match.setLeft(null);
				} else if (l == null && r != null && o == null) {
					// Right only
					unmatchedRight.add(r);
					match.setRight(null);
				} else if (l == null && r == null && o != null) {
					// Origin only
					unmatchedOrigin.add(o);
					match.setOrigin(null);
				} else {
					// Not one-sided; keep it
					continue;
				}

				// This match is no longer wanted
				if (!submatches.isEmpty()) {
					// For example, a left-only match holding a two-sided submatch M puts its left
					// object in the unmatched list and makes M a top-level result.
					result.addAll(submatches);
					submatches.clear();
				}

				EcoreUtil.remove(match); // Remove from its container
				result.remove(match);
			} else {
				stack.pop();
			}
		}
	}
}
