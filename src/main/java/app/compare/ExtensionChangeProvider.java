/*
 * Contract for producers of extension diffs: test a match, create its extensions, and fill in what
 * an extension requires.
 */
package app.compare;

import java.util.Collection;

import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.Match;

public interface ExtensionChangeProvider {

	boolean isApplicable(Match match);

	Collection<Diff> createExtensions(Match match);

	void fillRequiredDifferences(Comparison comparison, Diff extension);

}
