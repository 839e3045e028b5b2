/*
 * Builds equivalences between reference changes and the changes on their opposite reference, and
 * narrows when such groups are made. checkForEquivalences filters by the reference's multiplicity.
 * addEquivalences gathers opposite-reference changes from the value's match, and
 * collectEquivalentDifferences adds further single-valued cases found through the expected-side
 * object. A group is registered on the comparison only when it holds more than the starting
 * change.
 */
package app.compare;

import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.Equivalence;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.equi.DefaultEquiEngine;
import org.eclipse.emf.compare.internal.utils.ComparisonUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

/**
 * Modified from {@link DefaultEquiEngine}
 *
 */
public class ReferenceEquiEngine extends DefaultEquiEngine
{

  /**
   * {@inheritDoc}. Add equivalences only for single-valued reference changes
   * and for changes of many-valued references whose opposite is many-valued
   * too.
   */
  @Override
  protected void checkForEquivalences(final Comparison comparison,
      final ReferenceChange change)
  {
    EReference reference = change.getReference();
    // Example: a single-valued reference passes, and so does a many-valued one with a many-valued
    // opposite. A many-valued one with no opposite, or with a single-valued opposite, gets no
    // equivalence here.
    if (!reference.isMany() || reference.getEOpposite() != null && reference.getEOpposite().isMany())
    {
      addEquivalences(comparison, change);
    }
  }

  protected void addEquivalences(final Comparison comparison,
      final ReferenceChange change)
  {
    // A change already in an equivalence is not grouped again.
    if (change.getEquivalence() == null)
    {
      final Equivalence equivalence = CompareFactory.eINSTANCE
          .createEquivalence();
      equivalence.getDifferences().add(change);

      final Match match = comparison.getMatch(change.getValue());
      EReference oppositeReference = change.getReference().getEOpposite();
      EObject expectedSide = ComparisonUtil.getExpectedSide(change.getMatch(),
          change.getSource(), false);
      // True only when both expected-side lookups give the same non-null object.
      boolean sameExpectedSide = expectedSide == ComparisonUtil
          .getExpectedSide(match, change.getSource(), false)
          && expectedSide != null;

      // Without an opposite reference or a match for the value there is nothing to pair with, so
      // the equivalence holds only the change and is not registered.
      if (oppositeReference != null && match != null)
      {
        Predicate<Diff> predicate = new Predicate<Diff>()
        {
          @Override
          public boolean test(Diff diff)
          {
            if (diff instanceof ReferenceChange)
            {
              ReferenceChange oppositeChange = (ReferenceChange) diff;
              // Accepts a change on the opposite reference whose value is matched by the starting
              // change's own match, which is the other end of the same link. When both references
              // are single-valued, it is accepted only if the two expected sides differ.
              return oppositeChange.getReference() == oppositeReference
                  && comparison
                      .getMatch(oppositeChange.getValue()) == change.getMatch()
                  && (change.getReference().isMany()
                      || oppositeReference.isMany()
                      || !sameExpectedSide);
            }
            return false;
          }
        };

        for (Diff oppositeChange : match.getDifferences().stream()
            .filter(predicate)
            .collect(Collectors.toList()))
        {
          equivalence.getDifferences().add(oppositeChange);
        }

        collectEquivalentDifferences(comparison, change, equivalence);
      }

      if (equivalence.getDifferences().size() > 1)
      {
        comparison.getEquivalences().add(equivalence);
      }
    }
  }

  /**
   * Find extra equivalences that may be hidden by the findings done by
   * diff.getEquivalence().
   * 
   * @param comparison Comparison
   * @param change Reference Change
   * @param equivalence equivalence object to cumulate with extra equivalences
   */
  private void collectEquivalentDifferences(final Comparison comparison,
      final ReferenceChange change, final Equivalence equivalence)
  {
    if (!change.getReference().isMany())
    {
      // eliminate false positive for same expected side with one-to-one/many-to-one references. 
      // - if the expected side Objects are both set to the same bidirectional side in their own matches, then they are same side (false)
      Match sourceMatch = change.getMatch();
      Match targetMatch = comparison.getMatch(change.getValue());
      EObject expectedSide = ComparisonUtil.getExpectedSide(sourceMatch,
          change.getSource(), false);
      if (expectedSide != null)
      {
        // Scans the comparison's diffs that refer to the expected-side object, keeping only
        // ReferenceChanges from the same source as the starting change.
        for (final Diff diff : comparison.getDifferences(expectedSide))
        {
          if (!(diff instanceof ReferenceChange
              && (diff.getSource() == change.getSource())))
          {
            continue;
          }
          ReferenceChange oppositeChange = (ReferenceChange) diff;
          boolean isProbablyEquivalent = change.getReference()
              .equals(oppositeChange.getReference().getEOpposite());
          boolean isSameContainer = expectedSide == ComparisonUtil
              .getExpectedSide(diff.getMatch(), diff.getSource(), false);
          boolean isAddedToTheSameContainer = expectedSide == ComparisonUtil
              .getExpectedSide(targetMatch, diff.getSource(), false);
          // A candidate on the opposite reference is added when that reference is many-valued, or
          // when its own match or the value's match gives a different expected-side object than
          // the starting change's.
          if (isProbablyEquivalent && ((oppositeChange.getReference()
              .isMany()) || (!isSameContainer) || (!isAddedToTheSameContainer)))
          {
            equivalence.getDifferences().add(diff);
          }
        }
      }
    }
  }
}
