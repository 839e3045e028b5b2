/*
 * Declares a diff subtype that adds no members beyond Diff.
 */
package net.dalvavo.emf.compare.extensions;

import org.eclipse.emf.compare.Diff;

public interface ExtensionChange extends Diff {

}
