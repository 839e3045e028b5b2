/* Stand-in for EMF Compare (org.eclipse.emf.compare.merge.ResourceAttachmentChangeMerger), written for this project: only what the project calls. */
package org.eclipse.emf.compare.merge;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ResourceAttachmentChange;
import org.eclipse.emf.compare.scope.IComparisonScope;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
public class ResourceAttachmentChangeMerger extends AbstractMerger {
	public boolean isMergerFor(Diff target) {
		return target instanceof ResourceAttachmentChange;
	}
	@Override
	protected void accept(Diff diff, boolean rightToLeft) {
		attach(diff.getMatch(), rightToLeft, diff.getKind() == DifferenceKind.ADD, false);
	}
	@Override
	protected void reject(Diff diff, boolean rightToLeft) {
		attach(diff.getMatch(), rightToLeft, diff.getKind() == DifferenceKind.DELETE, diff.getMatch().getComparison().isThreeWay());
	}
	private void attach(Match match, boolean rightToLeft, boolean add, boolean fromOrigin) {
		EObject target = side(match, rightToLeft);
		if (!add) {
			if (target != null && target.eContainer() == null && target.eResource() != null) {
				target.eResource().getContents().remove(target);
			}
			return;
		}
		EObject source = source(match, rightToLeft, fromOrigin);
		Resource resource = source == null ? null : targetResource(match, rightToLeft);
		if (resource == null) {
			return;
		}
		EObject root = target != null ? target : copy(match.getComparison(), source, rightToLeft);
		EList<EObject> contents = resource.getContents();
		if (!contents.contains(root)) {
			int index = source.eResource() == null ? -1 : source.eResource().getContents().indexOf(source);
			contents.add(index < 0 || index > contents.size() ? contents.size() : index, root);
		}
	}
	private Resource targetResource(Match match, boolean rightToLeft) {
		IComparisonScope scope = (IComparisonScope)EcoreUtil.getExistingAdapter(match.getComparison(), IComparisonScope.class);
		Notifier side = scope == null ? null : rightToLeft ? scope.getLeft() : scope.getRight();
		if (side instanceof EObject object) {
			side = object.eResource();
		}
		if (side instanceof Resource resource) {
			return resource;
		}
		URI uri = computeTargetURI(match, rightToLeft);
		if (!(side instanceof ResourceSet) || uri == null) {
			return null;
		}
		Resource resource = ((ResourceSet)side).getResource(uri, false);
		return resource != null ? resource : ((ResourceSet)side).createResource(uri);
	}
	protected URI computeTargetURI(Match match, boolean rightToLeft) {
		EObject source = side(match, !rightToLeft);
		Resource resource = source == null ? null : source.eResource();
		if (resource == null) {
			return null;
		}
		Comparison comparison = match.getComparison();
		for (EObject root : resource.getContents()) {
			Match rootMatch = comparison.getMatch(root);
			EObject target = rootMatch == null ? null : side(rootMatch, rightToLeft);
			if (target != null && target.eResource() != null) {
				return target.eResource().getURI();
			}
		}
		return resource.getURI();
	}
}
