/* Stand-in for EMF Compare (org.eclipse.emf.compare.merge.AttributeChangeMerger), written for this project: only what the project calls. */
package org.eclipse.emf.compare.merge;
import java.util.List;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
public class AttributeChangeMerger extends AbstractMerger {
	public boolean isMergerFor(Diff target) {
		return target instanceof AttributeChange;
	}
	@Override
	protected void accept(Diff diff, boolean rightToLeft) {
		apply((AttributeChange)diff, rightToLeft, diff.getKind() == DifferenceKind.DELETE, false);
	}
	@Override
	protected void reject(Diff diff, boolean rightToLeft) {
		apply((AttributeChange)diff, rightToLeft, diff.getKind() == DifferenceKind.ADD, diff.getMatch().getComparison().isThreeWay());
	}
	@SuppressWarnings("unchecked")
	private void apply(AttributeChange diff, boolean rightToLeft, boolean remove, boolean fromOrigin) {
		EObject target = side(diff.getMatch(), rightToLeft);
		EObject source = source(diff.getMatch(), rightToLeft, fromOrigin);
		EAttribute attribute = diff.getAttribute();
		if (target == null) {
			return;
		}
		if (!attribute.isMany()) {
			if (source == null || !source.eIsSet(attribute)) {
				target.eUnset(attribute);
			} else {
				// Copies the whole value, unlike EMF Compare, which can merge changed multi-line
				// strings three-way.
				target.eSet(attribute, source.eGet(attribute));
			}
			return;
		}
		EList<Object> list = (EList<Object>)target.eGet(attribute);
		Object value = diff.getValue();
		int index = source == null ? -1 : ((List<?>)source.eGet(attribute)).indexOf(value);
		if (remove) {
			list.remove(value);
		} else if (list.contains(value)) {
			list.move(index < 0 || index >= list.size() ? list.size() - 1 : index, value);
		} else {
			list.add(index < 0 || index > list.size() ? list.size() : index, value);
		}
	}
}
