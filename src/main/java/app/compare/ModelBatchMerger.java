/*
 * Runs after a batch merge to gather the objects on the side just written and hand them to an
 * identifier adjustment command. mergeDiffs picks the target resource set and its editing domain,
 * then spends a tenth of its progress on collectAffectedObjects and the rest on
 * adjustDuplicateIdentifiers. The adjustment is skipped when the resource set is null or when no
 * object was collected. The rightToLeft flag decides both the resource set and which matched
 * objects are collected.
 */
package app.compare;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.command.IdentityCommand;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.ResourceAttachmentChange;
import org.eclipse.emf.compare.utils.MatchUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Overwritten to also use {@link AttributeChange}'s when adjusting duplicate identifiers.
 *
 */
public class ModelBatchMerger extends AbstractBatchMerger
{

  @Override
  public void postProcessLeftToRight(Comparison comparison,
      Collection<? extends Diff> differences, Monitor monitor)
  {
    mergeDiffs(differences, false, toProgressMonitor(monitor));
  }

  @Override
  public void postProcessRightToLeft(Comparison comparison,
      Collection<? extends Diff> differences, Monitor monitor)
  {
    mergeDiffs(differences, true, toProgressMonitor(monitor));
  }

  protected void mergeDiffs(Collection<? extends Diff> diffs, boolean rightToLeft,
      IProgressMonitor monitor)
  {
    // A hundred ticks, split 10 to collecting and 90 to adjusting. When the target is null, no
    // split is taken and done simply closes the monitor.
    SubMonitor subMon = SubMonitor.convert(monitor, 100);

    // Now that the main batch has been completed, "fix" any identifiers which otherwise allow the merge result to violate
    // the uniqueness constraint.
    final ResourceSet target = getResourceSet(rightToLeft);
    if (target != null)
    {
      final EditingDomain targetEditingDomain = AdapterFactoryEditingDomain
          .getEditingDomainFor(target);

      final Set<EObject> affectedObjects = collectAffectedObjects(diffs,
          rightToLeft, subMon.split(10));

      if (!affectedObjects.isEmpty())
      {
        adjustDuplicateIdentifiers(targetEditingDomain, affectedObjects,
            subMon.split(90));
      }
    }

    subMon.done();
  }

  void adjustDuplicateIdentifiers(EditingDomain domain, Collection<EObject> affected, IProgressMonitor monitor)
  {
    final SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
    subMonitor.setTaskName("Adjusting for duplicate identifiers...");
    // Build the command that adjusts the identifiers of the affected objects and run it.
    final CompoundCommand resetIds = CompoundCommands.forDomain(domain, affected);
    // Gives the compound at least one executable child, since an empty EMF CompoundCommand cannot
    // execute, even when forDomain appended nothing.
    resetIds.append(IdentityCommand.INSTANCE);
    CommandRunner.run(resetIds);

    subMonitor.done();
  }

  Set<EObject> collectAffectedObjects(Collection<? extends Diff> differences, boolean rightToLeft, IProgressMonitor monitor)
  {
    SubMonitor subMon = SubMonitor.convert(monitor, 100);
    subMon.setTaskName("Collecting affected objects...");

    // We only check for duplicate identifiers in the layer we just modified
    final DifferenceSource source = rightToLeft ? DifferenceSource.LEFT : DifferenceSource.RIGHT;
    subMon.worked(1);

    subMon.beginTask(null, differences.size());

    final Comparison comparison = getComparison();
    // Identity-based set: an object reached through several diffs is kept once, while distinct
    // objects that are equal by equals are all kept.
    final Set<EObject> result = Collections.newSetFromMap(new IdentityHashMap<>());

    for (Diff next : differences)
    {
      // Only diffs for which acceptedSource yields the written side are considered; diffs skipped
      // here report no work on the monitor.
      if (acceptedSource(next, rightToLeft) != source)
      {
        // Don't consider changes that are not affected
        continue;
      }

      if (next instanceof ReferenceChange)
      {
        ReferenceChange ref = (ReferenceChange) next;

        // For a containment change, the contained value's counterpart on the written side is
        // collected as well as the container. A value with no match, or no object on that side,
        // adds nothing.
        if (ref.getReference().isContainment())
        {
          Match match = comparison.getMatch(ref.getValue());
          if (match != null)
          {
            // The contained value of this containment change is in the affected tree
            EObject value = MatchUtil.getMatchedObject(match, source);
            if (value != null)
            {
              result.add(value);
            }
          }
        }

        EObject container = MatchUtil.getMatchedObject(next.getMatch(), source);
        if (container != null)
        {
          result.add(container);
        }
      }
      else if (next instanceof AttributeChange || next instanceof ResourceAttachmentChange)
      {
        EObject container = MatchUtil.getMatchedObject(next.getMatch(), source);
        if (container != null)
        {
          result.add(container);
        }
      }

      subMon.worked(1);
    }

    subMon.done();
    return result;
  }
}
