package app.compare;

import net.dalvavo.emf.compare.extensions.ExtensionChange;

import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.merge.AbstractMerger;

/**
 *
 * Merger for {@link ExtensionChange} differences.
 */
public class ExtensionChangeMerger extends AbstractMerger
{

  /*
   * Accepts every ExtensionChange diff.
   */
  public boolean isMergerFor(Diff diff)
  {
    return diff instanceof ExtensionChange;
  }

}
