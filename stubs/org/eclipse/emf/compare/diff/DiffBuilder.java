/* Stand-in for EMF Compare (org.eclipse.emf.compare.diff.DiffBuilder), written for this project: only what the project calls. */
package org.eclipse.emf.compare.diff;
import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.ResourceAttachmentChange;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
public class DiffBuilder implements IDiffProcessor {
	public void referenceChange(Match match, EReference reference, EObject value, DifferenceKind kind, DifferenceSource source) {
		ReferenceChange diff = CompareFactory.eINSTANCE.createReferenceChange();
		diff.setReference(reference);
		diff.setValue(value);
		add(match, diff, kind, source);
	}
	public void attributeChange(Match match, EAttribute attribute, Object value, DifferenceKind kind, DifferenceSource source) {
		AttributeChange diff = CompareFactory.eINSTANCE.createAttributeChange();
		diff.setAttribute(attribute);
		diff.setValue(value);
		add(match, diff, kind, source);
	}
	public void resourceAttachmentChange(Match match, String uri, DifferenceKind kind, DifferenceSource source) {
		ResourceAttachmentChange diff = CompareFactory.eINSTANCE.createResourceAttachmentChange();
		diff.setResourceURI(uri);
		add(match, diff, kind, source);
	}
	private static void add(Match match, Diff diff, DifferenceKind kind, DifferenceSource source) {
		diff.setKind(kind);
		diff.setSource(source);
		match.getDifferences().add(diff);
	}
}
