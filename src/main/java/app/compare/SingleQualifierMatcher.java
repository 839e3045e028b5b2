package app.compare;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.ComparePackage;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.ComparisonCanceledException;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

/**
 * An identifier-based matcher that creates separate matches for the objects left unmatched on the "left",
 * "right" and "origin" side, and then nests every match under the match of its container.
 */
public class SingleQualifierMatcher extends IdBasedMatcher {

	/**
	 * The unmatched objects collected from the {@code left}, {@code right} and {@code origin} model.
	 */
	protected final List<EObject> leftMatches = new ArrayList<EObject>();
	protected final List<EObject> rightMatches = new ArrayList<EObject>();
	protected final List<EObject> originMatches = new ArrayList<EObject>();

	/**
	 * Initializes me with an ID computation, that I should use to match {@link Match}es.
	 * 
	 * @param idComputation
	 *            my ID computation
	 */
	public SingleQualifierMatcher(Function<EObject, String> idComputation) {
		// A null ID computation fails here rather than later during matching.
		super(null, Objects.requireNonNull(idComputation, "idComputation")); //$NON-NLS-1$
	}

	@Override
	public void createMatches(Comparison comparison, Iterator<? extends EObject> leftEObjects,
			Iterator<? extends EObject> rightEObjects, Iterator<? extends EObject> originEObjects, Monitor monitor) {

		// The finally block empties the lists even on cancellation, so no objects are held between
		// runs.
		try {
			// In case we're re-using the matcher
			this.leftMatches.clear();
			this.rightMatches.clear();
			this.originMatches.clear();

			// Matches for unmatched objects are added only after the superclass has finished
			// matching.
			super.createMatches(comparison, leftEObjects, rightEObjects, originEObjects, monitor);

			// Assemble the match roots
			if (!this.leftMatches.isEmpty()) {
				comparison.getMatches()
						.addAll(matchesFor(this.leftMatches, ComparePackage.Literals.MATCH__LEFT, monitor));
			}
			if (!this.rightMatches.isEmpty()) {
				comparison.getMatches()
						.addAll(matchesFor(this.rightMatches, ComparePackage.Literals.MATCH__RIGHT, monitor));
			}
			if (!this.originMatches.isEmpty()) {
				comparison.getMatches()
						.addAll(matchesFor(this.originMatches, ComparePackage.Literals.MATCH__ORIGIN, monitor));
			}

			// Nest each match under the match of its container
			nestSubmatches(comparison, monitor);
		} finally {
			this.leftMatches.clear();
			this.rightMatches.clear();
			this.originMatches.clear();
		}
	}

	protected List<Match> matchesFor(Iterable<EObject> roots, EReference side, Monitor monitor) {
		List<Match> result = new ArrayList<Match>();
		for (EObject next : roots) {
			if (monitor.isCanceled()) {
				throw new ComparisonCanceledException();
			}

			Match matchRoot = CompareFactory.eINSTANCE.createMatch();
			// Each such match has only this one side set; the other sides stay empty.
			matchRoot.eSet(side, next);
			result.add(matchRoot);
		}
		return result;
	}

	protected void nestSubmatches(Comparison comparison, Monitor monitor) {
		// Adding a match to submatches moves it out of the comparison's list, so a copy is
		// iterated to avoid concurrent modification.
		for (Match next : ImmutableList.copyOf(comparison.getMatches())) {
			if (monitor.isCanceled()) {
				throw new ComparisonCanceledException();
			}

			final EObject representative = MatchUtil3.getFirstObject(next);
			if (representative != null) {
				final EObject container = representative.eContainer();
				final Match containerMatch = comparison.getMatch(container);
				// A match whose container has no match stays at the top level.
				if (containerMatch != null) {
					containerMatch.getSubmatches().add(next);
				}
			}
		}
	}

	@Override
	protected Set<Match> matchAndCollect(Iterator<? extends EObject> leftEObjects,
			Iterator<? extends EObject> rightEObjects, Iterator<? extends EObject> originEObjects,
			List<EObject> leftUnmatchedRoots, List<EObject> rightUnmatchedRoots, List<EObject> originUnmatchedRoots) {

		final Set<Match> result = super.matchAndCollect(leftEObjects, rightEObjects, originEObjects,
				leftUnmatchedRoots, rightUnmatchedRoots, originUnmatchedRoots);

		// Keep the unmatched EObjects to create separate matches for them later
		this.leftMatches.addAll(leftUnmatchedRoots);
		this.rightMatches.addAll(rightUnmatchedRoots);
		this.originMatches.addAll(originUnmatchedRoots);

		// Reset the lists of unmatched EObjects
		leftUnmatchedRoots.clear();
		rightUnmatchedRoots.clear();
		originUnmatchedRoots.clear();

		return result;
	}
}
