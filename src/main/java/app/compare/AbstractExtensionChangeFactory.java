/*
 * Builds extension diffs from a match. createExtensions turns each related difference supplied by
 * a subclass into one new extension, copies its kind and source, lets the subclass initialize it,
 * and then attaches refining changes. fillRequiredDifferences delegates to a private factory that
 * inherits DefaultChangeFactory's empty implementation, so no required differences are added.
 */
package app.compare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.internal.postprocessor.factories.IChangeFactory;

public abstract class AbstractExtensionChangeFactory<DIFF extends Diff> implements ExtensionChangeProvider {

	@Override
	public Collection<Diff> createExtensions(Match match) {
		Collection<Diff> extensions = new ArrayList<Diff>();
		// Each related difference yields exactly one extension, so an empty iterable gives an
		// empty collection.
		for (Diff relatedDiff : getRelatedDifferences(match)) {
			@SuppressWarnings("unchecked")
			DIFF extDiff = (DIFF) createExtension();
			// The kind and source are set before initExtension and setRefiningChanges so that both
			// already see them on the extension, and setRefiningChanges also receives the kind
			// directly.
			DifferenceKind kind = getRelatedExtensionKind(relatedDiff);
			extDiff.setKind(kind);
			extDiff.setSource(relatedDiff.getSource());
			initExtension(match, extDiff, relatedDiff);
			setRefiningChanges(extDiff, kind, relatedDiff);

			extensions.add(extDiff);
		}
		return extensions;
	}

	@Override
	public void fillRequiredDifferences(Comparison comparison, Diff extension) {
		AbstractExtensionChangeFactory.noRefinementFactory.fillRequiredDifferences(comparison, extension);
	}

	protected abstract Iterable<? extends Diff> getRelatedDifferences(Match match);

	protected abstract DIFF createExtension();

	protected abstract DifferenceKind getRelatedExtensionKind(Diff refining);

	protected void initExtension(Match match, DIFF extension, Diff refining) {
	}

	protected abstract void setRefiningChanges(DIFF extension, DifferenceKind kind, Diff refining);

	/**
	 * Returns the first difference and, in a three-way comparison only, the first later one from a
	 * different source. For example, sources LEFT, LEFT, RIGHT give the first LEFT and the RIGHT,
	 * a two-way comparison gives just the first, and no differences give an empty list.
	 */
	protected static <DIFF extends Diff> List<DIFF> findFirstDifferencePair(Comparison comparison,
			Iterable<DIFF> differences) {
		DIFF first = null;
		boolean isThreeWay = comparison.isThreeWay();
		for (DIFF difference : differences) {
			if (first != null) {
				if (first.getSource() != difference.getSource()) {
					return Arrays.<DIFF>asList(first, difference);
				}
				// Else nothing to do - stay on the same source
			} else {
				first = difference;
				if (!isThreeWay) {
					// If not in three way, we could stop immediately
					break;
				}
			}
		}
		// No difference from another source was found: return the single one.
		if (first != null) {
			return Collections.singletonList(first);
		} else {
			// The difference list was empty.
			return Collections.emptyList();
		}
	}

	/**
	 * This factory is kept only for its inherited fillRequiredDifferences; its creation and
	 * refinement methods are empty stubs.
	 */
	private static final IChangeFactory noRefinementFactory = new DefaultChangeFactory() {
		public Diff createExtension() {
			return null;
		}

		public void setRefiningChanges(Diff extension, DifferenceKind kind, Diff refining) {
		}
	};
}
