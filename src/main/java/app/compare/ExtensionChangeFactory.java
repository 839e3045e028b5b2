/*
 * Builds extension differences that group changes made inside ExtraInfo objects and changes to
 * synchronization references. The isRelatedTo predicates decide which reference and attribute
 * changes start an extension. setRefiningChanges then attaches the triggering change and, for
 * containment changes, every contained difference from the same side. getParentMatch routes a diff
 * to the match of its ExtraInfo's owner when one is found. Most checks go through getExtraInfo,
 * which yields null for features outside the extension package.
 */
package app.compare;

import com.google.common.base.Strings;

import java.util.stream.Collectors;

import net.dalvavo.emf.common.ecore.EObjectHelper;
import net.dalvavo.emf.compare.extensions.ExtensionChange;
import net.dalvavo.emf.compare.extensions.ExtensionsFactory;
import net.dalvavo.model.extension.ExtensionPackage;
import net.dalvavo.model.extension.ExtraInfo;
import net.dalvavo.model.extension.Synchronization;

import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.internal.utils.ComparisonUtil;
import org.eclipse.emf.compare.internal.utils.DiffUtil;
import org.eclipse.emf.compare.utils.MatchUtil;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;

@SuppressWarnings({ "nls", "restriction" })
public class ExtensionChangeFactory extends DefaultChangeFactory {

	public Class<? extends Diff> getExtensionKind() {
		return ExtensionChange.class;
	}

	public Diff createExtension() {
		return ExtensionsFactory.FACTORY.createExtensionChange();
	}

	public void setRefiningChanges(Diff extension, DifferenceKind kind, Diff refining) {
		// This method adds only differences from the extension's own side; a refining change from
		// the other side is ignored entirely.
		if (refining.getSource() == extension.getSource()) {
			extension.getRefinedBy().add(refining);

			// Also add all differences that are grouped to that refining difference.
			if (DiffUtil.isContainmentReference(MatchUtil.getStructuralFeature(refining))) {
				// The refinedBy list itself is the collector's target, so the filtered contained
				// differences are appended to it rather than to a new collection.
				getAllContainedDifferences(refining).stream() //
						.filter(d -> d.getSource() == extension.getSource()) //
						.collect(Collectors.toCollection(extension::getRefinedBy));
			}
		}
	}

	@Override
	protected boolean isRelatedToAnExtensionAdd(ReferenceChange diff) {
		// only unrefined diffs inside an ExtraInfo
		return diff.getKind() == DifferenceKind.ADD && diff.getRefines().isEmpty() && getExtraInfo(diff) != null;
	}

	@Override
	protected boolean isRelatedToAnExtensionDelete(ReferenceChange diff) {
		// only unrefined diffs inside an ExtraInfo
		return diff.getKind() == DifferenceKind.DELETE && diff.getRefines().isEmpty() && getExtraInfo(diff) != null;
	}

	@Override
	protected boolean isRelatedToAnExtensionChange(ReferenceChange diff) {
		DifferenceKind kind = diff.getKind();
		if (kind == DifferenceKind.ADD || kind == DifferenceKind.DELETE) {
			EReference ref = diff.getReference();
			if (ref == EcorePackage.Literals.EANNOTATION__CONTENTS && diff.getValue() instanceof ExtraInfo) {
				// ADD or DELETE ExtraInfo object that has a Definition.
				ExtraInfo extra = (ExtraInfo)MatchUtil.getValue(diff);
				return !Strings.isNullOrEmpty(extra.getDefinition());
			} else {
				if (ref == ExtensionPackage.Literals.SYNCHRONIZATION) {
					EObject owner = ((Synchronization)diff.getValue()).getOwner();
					Comparison comparison = ComparisonUtil.getComparison(diff);
					if (kind == DifferenceKind.ADD) {
						// An added synchronization counts when its owner exists in the origin
						return MatchUtil.getOriginObject(comparison, owner) != null;
					} else {
						// A deleted synchronization counts when its owner is matched on the diff's side
						Match ownerMatch = comparison.getMatch(owner);
						return ownerMatch != null && MatchUtil.getMatchedObject(ownerMatch, diff.getSource()) != null;
					}
				}
			}
		} else if (kind == DifferenceKind.CHANGE && diff.getRefines().isEmpty()) {
			// A change counts only if the ExtraInfo's match has no difference from the same source.
			Comparison comparison = ComparisonUtil.getComparison(diff);
			Match match = comparison.getMatch(getExtraInfo(diff));
			// With no match for the ExtraInfo, the change is not treated as an extension change.
			if (match != null) {
				return match.getDifferences().stream().noneMatch(d -> d.getSource() == diff.getSource());
			}
		}
		return false;
	}

	@Override
	protected boolean isRelatedToAnExtensionChange(AttributeChange diff) {
		// only unrefined diffs inside an ExtraInfo
		return diff.getKind() == DifferenceKind.CHANGE && diff.getRefines().isEmpty() && getExtraInfo(diff) != null;
	}

	@Override
	public Match getParentMatch(Diff diff) {
		// Diffs inside an ExtraInfo are grouped under the match of the ExtraInfo's owner instead
		// of the ExtraInfo's own match; all other diffs use the inherited parent match.
		ExtraInfo extra = getExtraInfo(diff);
		if (extra != null) {
			EObject owner = extra.getOwner();
			Comparison comparison = ComparisonUtil.getComparison(diff);
			return comparison.getMatch(owner);
		}
		return super.getParentMatch(diff);
	}

	private ExtraInfo getExtraInfo(Diff diff) {
		EStructuralFeature feature = MatchUtil.getStructuralFeature(diff);
		if (feature == null) {
			return null;
		}

		EClass containingClass = feature.getEContainingClass();
		// Features declared outside the extension package never lead to an ExtraInfo here, so the
		// container lookup is skipped for them.
		if (containingClass.getEPackage() != ExtensionPackage.eINSTANCE) {
			return null;
		}

		final Comparison comparison = ComparisonUtil.getComparison(diff);
		final EObject container = MatchUtil.getContainer(comparison, diff);
		// The container is taken from the diff's comparison, and EObjectHelper picks the ExtraInfo
		// from it; on a null result the add, delete and attribute-change checks reject the diff
		// and getParentMatch falls back to the inherited match.
		return EObjectHelper.getObjectOfType(ExtraInfo.class, container);
	}
}
