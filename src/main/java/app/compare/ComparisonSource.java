package app.compare;

import org.eclipse.emf.compare.Match;
import org.eclipse.emf.ecore.EObject;

/**
 * A side of a two-way comparison.
 */
public enum ComparisonSource {
	LEFT, RIGHT;

	/**
	 * The object of the {@code match} on this side, or {@code null}.
	 */
	public EObject getObject(Match match) {
		return this == LEFT ? match.getLeft() : match.getRight();
	}

	/**
	 * The object of the {@code match} on the opposite side, or {@code null}.
	 */
	public EObject getOppositeObject(Match match) {
		return getOpposite().getObject(match);
	}

	public ComparisonSource getOpposite() {
		return this == LEFT ? RIGHT : LEFT;
	}
}
