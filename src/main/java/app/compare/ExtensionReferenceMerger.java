package app.compare;

import net.dalvavo.model.extension.ExtensionPackage;

import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.merge.ReferenceChangeMerger;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Merger for extension reference changes that adds a value to the target only
 * if it is matched in the comparison or is a proxy whose URI is not resolvable.
 *
 */
public class ExtensionReferenceMerger extends ReferenceChangeMerger
{
  @Override
  public boolean isMergerFor(Diff diff)
  {
    // The cast holds because the short-circuit runs it only after the base check has accepted a
    // ReferenceChange.
    return super.isMergerFor(diff) && ((ReferenceChange) diff).getReference() == ExtensionPackage.Literals.EXTENSION_REFERENCE;
  }

  @Override
  protected void addInTarget(ReferenceChange diff, boolean rightToLeft)
  {
    final Comparison comparison = diff.getMatch().getComparison();

    final EObject addedValue = diff.getValue();
    // The value is added only if it is matched, or it is a proxy whose URI cannot be resolved.
    // Otherwise the add is silently skipped.
    if (comparison.getMatch(addedValue) != null || addedValue.eIsProxy() && !UriChecks.isResolvable(EcoreUtil.getURI(addedValue)))
    {
      super.addInTarget(diff, rightToLeft);
    }
  }
}
