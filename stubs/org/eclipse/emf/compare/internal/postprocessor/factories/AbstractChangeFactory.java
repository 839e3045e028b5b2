/* Stand-in for EMF Compare (org.eclipse.emf.compare.internal.postprocessor.factories.AbstractChangeFactory), written for this project: only what the project calls. */
package org.eclipse.emf.compare.internal.postprocessor.factories;
import java.util.LinkedHashSet;
import java.util.Set;
import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
public abstract class AbstractChangeFactory implements IChangeFactory {
	public Class<? extends Diff> getExtensionKind() {
		return Diff.class;
	}
	public boolean handles(Diff input) {
		return getRelatedExtensionKind(input) != null && input.getRefines().stream().noneMatch(getExtensionKind()::isInstance);
	}
	public Diff create(Diff input) {
		Diff extension = createExtension();
		DifferenceKind kind = getRelatedExtensionKind(input);
		extension.setKind(kind);
		extension.setSource(input.getSource());
		setRefiningChanges(extension, kind, input);
		return extension;
	}
	public abstract Diff createExtension();
	public abstract void setRefiningChanges(Diff extension, DifferenceKind extensionKind, Diff refiningDiff);
	public Match getParentMatch(Diff input) {
		return input.getMatch();
	}
	protected DifferenceKind getRelatedExtensionKind(Diff input) {
		if (input instanceof ReferenceChange change) {
			return isRelatedToAnExtensionChange(change) ? DifferenceKind.CHANGE
					: isRelatedToAnExtensionAdd(change) ? DifferenceKind.ADD
					: isRelatedToAnExtensionDelete(change) ? DifferenceKind.DELETE : null;
		}
		return input instanceof AttributeChange change && isRelatedToAnExtensionChange(change) ? DifferenceKind.CHANGE : null;
	}
	protected boolean isRelatedToAnExtensionAdd(ReferenceChange input) {
		return false;
	}
	protected boolean isRelatedToAnExtensionDelete(ReferenceChange input) {
		return false;
	}
	protected boolean isRelatedToAnExtensionChange(ReferenceChange input) {
		return false;
	}
	protected boolean isRelatedToAnExtensionChange(AttributeChange input) {
		return false;
	}
	protected Set<Diff> getAllContainedDifferences(Diff input) {
		Set<Diff> result = new LinkedHashSet<>();
		if (input instanceof ReferenceChange change && change.getReference().isContainment()) {
			Match match = input.getMatch().getComparison().getMatch(change.getValue());
			if (match != null) {
				match.getAllDifferences().forEach(result::add);
			}
		}
		return result;
	}
}
