/*
 * Merges DELETE reference changes that sit in conflicts. Before the delete is copied in either
 * direction, each MOVE in the same conflict that comes from the opposite side is copied the same
 * way first, by a merger looked up through the registry, and then the inherited conflict merge
 * runs. getMergerDelegate picks that merger by skipping candidates that are ConflictMerger
 * instances, and it wraps the pick with the merge criterion read from the merge options.
 */
package app.compare;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Conflict;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.merge.ConflictMerger;
import org.eclipse.emf.compare.merge.DelegatingMerger;
import org.eclipse.emf.compare.merge.IMergeCriterion;
import org.eclipse.emf.compare.merge.IMerger;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * A merger to allow DELETE REAL element (ReferenceChange) in conflicted states
 *
 */
public class DeleteConflictMerger extends ConflictMerger
{
  @Override
  public boolean isMergerFor(Diff diff)
  {
    // Narrows the inherited test to ReferenceChange diffs of kind DELETE, so other conflicted
    // diffs fall to other mergers.
    return super.isMergerFor(diff) && diff instanceof ReferenceChange && diff.getKind() == DifferenceKind.DELETE;
  }

  @Override
  public void copyLeftToRight(Diff diff, Monitor monitor)
  {
    // A diff already in a terminal state is left untouched, so the MOVE pre-merges are not
    // repeated for it.
    if (isInTerminalState(diff))
    {
      return;
    }
    // Only a LEFT-sourced delete triggers the MOVE pre-merge; a RIGHT-sourced one goes straight to
    // the inherited merge.
    if (diff.getSource() == DifferenceSource.LEFT)
    {
      // on LEFT to RIGHT we have to move RIGHT elements to LEFT
      Conflict conflict = diff.getConflict();
      for (Diff d : conflictDifferences(conflict))
      {
        // move before delete
        // exec delete (following parent)
        if (d.getSource() == DifferenceSource.RIGHT && d.getKind() == DifferenceKind.MOVE)
        {
          getMergerDelegate(d).copyLeftToRight(d, monitor);
        }
      }
    }
    super.copyLeftToRight(diff, monitor);
  }

  @Override
  public void copyRightToLeft(Diff diff, Monitor monitor)
  {
    if (isInTerminalState(diff))
    {
      return;
    }
    if (diff.getSource() == DifferenceSource.RIGHT)
    {
      // on RIGHT to LEFT we have to move LEFT elements to RIGHT
      Conflict conflict = diff.getConflict();
      for (Diff d : conflictDifferences(conflict))
      {
        // move before delete
        // exec delete (following parent)
        if (d.getSource() == DifferenceSource.LEFT && d.getKind() == DifferenceKind.MOVE)
        {
          getMergerDelegate(d).copyRightToLeft(d, monitor);
        }
      }
    }
    super.copyRightToLeft(diff, monitor);
  }

  private List<Diff> conflictDifferences(Conflict conflict)
  {
    EList<Diff> differences = conflict.getDifferences();
    // basicList on InternalEList gives the backing list without proxy resolution; the callers only
    // read it.
    return ((InternalEList<Diff>) differences).basicList();
  }

  protected DelegatingMerger getMergerDelegate(Diff diff)
  {
    DelegatingMerger merger = null;
    IMergeCriterion criterion = (IMergeCriterion) getMergeOptions()
            .get("merge.criterion");

    Iterator<IMerger> candidatesIterator = ((IMerger.Registry2) getRegistry()).getMergersByRankDescending(diff, criterion);

    IMerger candidate = this;
    // Walks the candidates, highest rank first, until one is found that is not a ConflictMerger.
    // This sends the MOVE diff to a merger other than a conflict merger such as this one. Starting
    // from this makes the loop take at least one step whenever candidates exist.
    while (candidatesIterator.hasNext() && (candidate instanceof ConflictMerger))
    {
      candidate = candidatesIterator.next();
    }
    if (candidate != null)
    {
      merger = new DelegatingMerger(candidate, criterion);
    }
    else
    {
      String message = "No merger found for diff " + diff.getClass().getSimpleName();
      throw new IllegalStateException(message);
    }

    return merger;
  }
}
