/* Stand-in for EMF Compare (org.eclipse.emf.compare.diff.IDiffProcessor), written for this project: only what the project calls. */
package org.eclipse.emf.compare.diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
/**
 * Public EMF Compare also declares featureMapChange here; this stub has none.
 */
public interface IDiffProcessor {
	void referenceChange(Match match, EReference reference, EObject value, DifferenceKind kind, DifferenceSource source);
	void attributeChange(Match match, EAttribute attribute, Object value, DifferenceKind kind, DifferenceSource source);
	void resourceAttachmentChange(Match match, String uri, DifferenceKind kind, DifferenceSource source);
}
