package net.dalvavo.emf.compare.extensions;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.compare.Diff;

/**
 * A difference that refers to the differences causing it.
 */
public interface ConsecutiveChange extends Diff {

    /**
     * Returns the diffs of the 'cause' reference list.
     */
    EList<Diff> getCauses();
}
