/*
 * Merges resource attachment changes, accepting only diffs whose resource URI string is present
 * and passes UriChecks.isResolvable. When a root object has no counterpart on the target side, its
 * resource path is made relative to the base URI of the source-side Project. That path is then
 * resolved against the base URI of the matching Project on the target side. Every other case uses
 * the superclass's target URI.
 */
package app.compare;

import net.dalvavo.project.Project;
import net.dalvavo.project.ProjectFinder;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ResourceAttachmentChange;
import org.eclipse.emf.compare.merge.ResourceAttachmentChangeMerger;
import org.eclipse.emf.ecore.EObject;

/**
 * Overwritten to calculate the target URI of an unmatched root object relative to
 * the URI of the matching {@link Project} on the target side.
 *
 */
public class ProjectResourceAttachmentMerger extends ResourceAttachmentChangeMerger
{

  @Override
  public boolean isMergerFor(Diff diff)
  {
    if (!super.isMergerFor(diff))
    {
      return false;
    }

    // The superclass accepted this diff, so the cast to ResourceAttachmentChange holds; a null URI
    // string rejects the diff.
    final String sourceUri = ((ResourceAttachmentChange) diff).getResourceURI();
    if (sourceUri != null)
    {
      return UriChecks.isResolvable(URI.createURI(sourceUri));
    }

    return false;
  }

  @Override
  protected URI computeTargetURI(Match match, boolean rightToLeft)
  {
    final EObject source;
    final EObject target;
    // Right to left copies the right object into the left model, so the right side is the source.
    if (rightToLeft)
    {
      source = match.getRight();
      target = match.getLeft();
    }
    else
    {
      source = match.getLeft();
      target = match.getRight();
    }

    // Only a root object that is missing on the target side is relocated here.
    if (target == null && source != null && source.eContainer() == null)
    {
      final Project sourceRoot = ProjectFinder.find(source, source);
      final Match sourceContainerMatch = match.getComparison().getMatch(sourceRoot);
      if (sourceRoot != null && sourceContainerMatch != null)
      {
        final URI sourceContainer = source.eResource().getURI();
        // Example: resource platform:/resource/p/m/a.xmi with base platform:/resource/p/ gives
        // m/a.xmi. With target base platform:/resource/q/ this resolves to
        // platform:/resource/q/m/a.xmi.
        final URI logicalTargetUri = sourceContainer.deresolve(sourceRoot.getBaseUri());
        // An unchanged URI means deresolve found no relative form, so the default computation is
        // used.
        if (!logicalTargetUri.equals(sourceContainer))
        {
          if (rightToLeft)
          {
            final EObject targetContainer = sourceContainerMatch.getLeft();
            if (targetContainer instanceof Project)
            {
              return logicalTargetUri.resolve(((Project) targetContainer).getBaseUri());
            }
          }
          else
          {
            final EObject targetContainer = sourceContainerMatch.getRight();
            if (targetContainer instanceof Project)
            {
              return logicalTargetUri.resolve(((Project) targetContainer).getBaseUri());
            }
          }
        }
      }
    }

    // Also reached when the target-side match is not a Project.
    return super.computeTargetURI(match, rightToLeft);
  }
}
