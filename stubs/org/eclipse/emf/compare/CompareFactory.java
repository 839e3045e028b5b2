/* Stand-in for EMF Compare (org.eclipse.emf.compare.CompareFactory), written for this project: only what the project calls. */
package org.eclipse.emf.compare;
import org.eclipse.emf.compare.impl.AttributeChangeImpl;
import org.eclipse.emf.compare.impl.ComparisonImpl;
import org.eclipse.emf.compare.impl.DiffImpl;
import org.eclipse.emf.compare.impl.EquivalenceImpl;
import org.eclipse.emf.compare.impl.MatchImpl;
import org.eclipse.emf.compare.impl.ReferenceChangeImpl;
import org.eclipse.emf.compare.impl.ResourceAttachmentChangeImpl;
import org.eclipse.emf.compare.internal.spec.ConflictSpec;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
public class CompareFactory extends EFactoryImpl {
	public static final CompareFactory eINSTANCE = new CompareFactory();
	private CompareFactory() {
	}
	@Override
	public EObject create(EClass eClass) {
		return switch (eClass.getName()) {
			case "Comparison" -> createComparison();
			case "Match" -> createMatch();
			case "Diff" -> new DiffImpl();
			case "ResourceAttachmentChange" -> createResourceAttachmentChange();
			case "ReferenceChange" -> createReferenceChange();
			case "AttributeChange" -> createAttributeChange();
			case "Conflict" -> createConflict();
			// Any other class name, known or not, gives a new Equivalence in this stub, unlike
			// EMF's generated factories, which throw IllegalArgumentException for a class they
			// don't define.
			default -> createEquivalence();
		};
	}
	@Override
	public Object createFromString(EDataType eDataType, String value) {
		if (eDataType instanceof EEnum en) {
			return en.getEEnumLiteralByLiteral(value).getInstance();
		}
		return super.createFromString(eDataType, value);
	}
	public Comparison createComparison() {
		return new ComparisonImpl();
	}
	public Match createMatch() {
		return new MatchImpl();
	}
	public ReferenceChange createReferenceChange() {
		return new ReferenceChangeImpl();
	}
	public AttributeChange createAttributeChange() {
		return new AttributeChangeImpl();
	}
	public ResourceAttachmentChange createResourceAttachmentChange() {
		return new ResourceAttachmentChangeImpl();
	}
	public Conflict createConflict() {
		return new ConflictSpec();
	}
	public Equivalence createEquivalence() {
		return new EquivalenceImpl();
	}
}
