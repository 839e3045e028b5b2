/*
 * Works out the kind of merge a difference stands for by walking the group it belongs to: the
 * diffs it refines, the diffs that refine it, and its equivalents. Only leaf diffs, which refine
 * nothing, supply kinds, through doSwitch. If the leaves disagree, the whole group counts as
 * CHANGE. A reference change of kind CHANGE can be reported as ADD or DELETE instead. The group's
 * result is cached for every member and then checked against the allowed kinds, so the class also
 * serves as a Predicate.
 */
package app.compare;

import static org.eclipse.emf.compare.DifferenceKind.ADD;
import static org.eclipse.emf.compare.DifferenceKind.CHANGE;
import static org.eclipse.emf.compare.DifferenceKind.DELETE;
import static org.eclipse.emf.compare.internal.utils.ComparisonUtil.getComparison;
import static org.eclipse.emf.compare.internal.utils.ComparisonUtil.isAddOrSetDiff;
import static org.eclipse.emf.compare.internal.utils.ComparisonUtil.isDeleteOrUnsetDiff;
import static org.eclipse.emf.compare.utils.MatchUtil.getContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.Equivalence;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.internal.utils.ComparisonUtil;
import org.eclipse.emf.compare.util.CompareSwitch;
import org.eclipse.emf.compare.utils.MatchUtil;
import org.eclipse.emf.ecore.EObject;

/**
 * A Switch to identify the {@link DifferenceKind} to consider for merging based
 * on refining, refined and equivalent differences.
 *
 */
public class DifferenceKindSwitch extends CompareSwitch<DifferenceKind>
    implements Predicate<Object>
{

  /**
   * Maps every diff already visited to its group's combined kind; entries are written for a whole
   * group at once and never removed.
   */
  private final Map<Diff, DifferenceKind> kindCache;

  private final Set<DifferenceKind> allowedKinds;

  /**
   * The default constructor.
   *
   * @param kinds
   *          The allowed {@link DifferenceKind kinds}.
   */
  public DifferenceKindSwitch(Set<DifferenceKind> kinds)
  {
    kindCache = new HashMap<>();
    // A null set fails here rather than on the first query.
    allowedKinds = Objects.requireNonNull(kinds, "kinds");
  }

  /**
   * @param diff
   *          The {@link Diff} to test.
   */
  public boolean matchesKind(Diff diff)
  {
    // A null diff never matches; any other diff is judged by the combined kind of its whole group.
    return diff != null && allowedKinds.contains(computeKind(diff));
  }

  /**
   * Only CHANGE is reclassified; addition is tested first, so a diff meeting both tests becomes
   * ADD.
   */
  public DifferenceKind refineKind(ReferenceChange refChange)
  {
    DifferenceKind result = refChange.getKind();
    if (result == CHANGE)
    {
      if (isImplicitAddition(refChange))
      {
        result = ADD;
      }
      else if (isImplicitDeletion(refChange))
      {
        result = DELETE;
      }
    }
    return result;
  }

  public DifferenceKind kindOf(Diff diff)
  {
    return diff.getKind();
  }

  /**
   * Breadth-first walk; UniqueEList.FastCompare drops duplicate entries, so each diff is visited
   * once and refinement cycles end. Example: leaves ADD and ADD give ADD, but leaves ADD and
   * DELETE give CHANGE.
   */
  private DifferenceKind computeKind(Diff diff)
  {
    if (kindCache.containsKey(diff))
    {
      return kindCache.get(diff);
    }

    DifferenceKind result = null;

    List<Diff> differences = new UniqueEList.FastCompare<>();
    differences.add(diff);

    // size() is read again on each pass because the loop body appends to the list.
    for (int i = 0; i < differences.size(); i++)
    {
      Diff next = differences.get(i);
      if (next.getRefines().isEmpty())
      {
        // Dispatches to caseReferenceChange for reference changes and to caseDiff for other diffs.
        DifferenceKind kind = doSwitch(next);
        if (result == null)
        {
          result = kind;
        }
        else if (result != kind)
        {
          // whatever the kinds of the refinements are, the
          // complete operation is a CHANGE
          result = CHANGE;
        }
      }
      else
      {
        differences.addAll(next.getRefines());
      }

      // Refining and equivalent diffs join the walk, so the whole connected group shares one
      // result.
      differences.addAll(next.getRefinedBy());

      Equivalence equivalence = next.getEquivalence();
      if (equivalence != null)
      {
        differences.addAll(equivalence.getDifferences());
      }
    }

    // Caching every member means a later query on any of them returns at once without a new walk.
    for (Diff next : differences)
    {
      kindCache.put(next, result);
    }

    return result;
  }

  /**
   * A set-like CHANGE counts as ADD when a prerequisite from the same side is an ADD that
   * MatchUtil3 reports as a containment change to the new container. It also counts as ADD when
   * every other equivalent diff is an ADD from the same side; allMatch is true on an empty stream,
   * so an equivalence holding only this diff also qualifies.
   */
  private boolean isImplicitAddition(ReferenceChange refChange)
  {
    if ((refChange.getKind() == CHANGE) && isAddOrSetDiff(refChange))
    {
      Comparison comparison = ComparisonUtil.getComparison(refChange);
      EObject newContainer = MatchUtil.getContainer(comparison, refChange);

      for (Diff prereq : refChange.getRequires())
      {
        if (prereq.getKind() == ADD
            && MatchUtil3.isContainmentChangeTo(prereq, newContainer)
            && prereq.getSource() == refChange.getSource())
        {
          return true;
        }
      }

      Equivalence equivalence = refChange.getEquivalence();
      if (equivalence != null && equivalence.getDifferences().stream()
          .filter(diff -> diff != refChange)
          .allMatch(diff -> diff.getKind() == ADD
              && diff.getSource() == refChange.getSource()))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Mirrors isImplicitAddition, but uses getRequiredBy, DELETE and the old container.
   */
  private boolean isImplicitDeletion(ReferenceChange refChange)
  {
    if (refChange.getKind() == CHANGE && isDeleteOrUnsetDiff(refChange))
    {
      Comparison comparison = getComparison(refChange);
      EObject oldContainer = getContainer(comparison, refChange);

      for (Diff prereq : refChange.getRequiredBy())
      {
        if (prereq.getKind() == DELETE
            && MatchUtil3.isContainmentChangeTo(prereq, oldContainer)
            && prereq.getSource() == refChange.getSource())
        {
          return true;
        }
      }

      Equivalence equivalence = refChange.getEquivalence();
      if (equivalence != null && equivalence.getDifferences().stream()
          .filter(diff -> diff != refChange)
          .allMatch(diff -> diff.getKind() == DELETE
              && diff.getSource() == refChange.getSource()))
      {
        return true;
      }
    }

    return false;
  }

  @Override
  public DifferenceKind caseReferenceChange(ReferenceChange object)
  {
    return refineKind(object);
  }

  @Override
  public DifferenceKind caseDiff(Diff object)
  {
    return kindOf(object);
  }

  @Override
  public boolean test(Object value)
  {
    return matchesKind((Diff) value);
  }

}
