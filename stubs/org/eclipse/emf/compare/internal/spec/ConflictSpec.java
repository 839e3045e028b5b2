/* Stand-in for EMF Compare (org.eclipse.emf.compare.internal.spec.ConflictSpec), written for this project: only what the project calls. */
package org.eclipse.emf.compare.internal.spec;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.compare.ComparePackage.Literals;
import org.eclipse.emf.compare.Conflict;
import org.eclipse.emf.compare.ConflictKind;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
public class ConflictSpec extends MinimalEObjectImpl.Container implements Conflict {
	@Override
	protected EClass eStaticClass() {
		return Literals.CONFLICT;
	}
	/**
	 * Zero leaves every feature dynamic via eGet/eSet; the real class keeps generated fields.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}
	public ConflictKind getKind() {
		return (ConflictKind)eGet(Literals.CONFLICT__KIND);
	}
	public void setKind(ConflictKind value) {
		eSet(Literals.CONFLICT__KIND, value);
	}
	@SuppressWarnings("unchecked")
	public EList<Diff> getDifferences() {
		return (EList<Diff>)eGet(Literals.CONFLICT__DIFFERENCES);
	}
}
