/* Stand-in for EMF Compare (org.eclipse.emf.compare.impl.ComparisonImpl), written for this project: only what the project calls. */
package org.eclipse.emf.compare.impl;
import java.util.LinkedHashSet;
import java.util.Set;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.ComparePackage.Literals;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Conflict;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.Equivalence;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.utils.IEqualityHelper;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
public class ComparisonImpl extends MinimalEObjectImpl.Container implements Comparison {
	private Diagnostic diagnostic;
	@Override
	protected EClass eStaticClass() {
		return Literals.COMPARISON;
	}
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}
	@SuppressWarnings("unchecked")
	public EList<Match> getMatches() {
		return (EList<Match>)eGet(Literals.COMPARISON__MATCHES);
	}
	@SuppressWarnings("unchecked")
	public EList<Conflict> getConflicts() {
		return (EList<Conflict>)eGet(Literals.COMPARISON__CONFLICTS);
	}
	@SuppressWarnings("unchecked")
	public EList<Equivalence> getEquivalences() {
		return (EList<Equivalence>)eGet(Literals.COMPARISON__EQUIVALENCES);
	}
	public boolean isThreeWay() {
		return (Boolean)eGet(Literals.COMPARISON__THREE_WAY);
	}
	public void setThreeWay(boolean value) {
		eSet(Literals.COMPARISON__THREE_WAY, value);
	}
	public Diagnostic getDiagnostic() {
		return diagnostic;
	}
	/**
	 * Public EMF Compare keeps the diagnostic as a model attribute, so setting it notifies
	 * adapters. This stub stores it in a plain field and sends no notification.
	 */
	public void setDiagnostic(Diagnostic value) {
		diagnostic = value;
	}
	public EList<Diff> getDifferences() {
		EList<Diff> result = new BasicEList<>();
		getMatches().forEach(m -> m.getAllDifferences().forEach(result::add));
		return result;
	}
	public EList<Diff> getDifferences(EObject element) {
		Set<Diff> result = new LinkedHashSet<>();
		Match match = getMatch(element);
		if (match != null) {
			result.addAll(match.getDifferences());
		}
		for (Diff d : getDifferences()) {
			if (d instanceof ReferenceChange rc && (rc.getValue() == element || rc.getReference() == element)
					|| d instanceof AttributeChange ac && (ac.getValue() == element || ac.getAttribute() == element)) {
				result.add(d);
			}
		}
		return new BasicEList<>(result);
	}
	/**
	 * Public EMF Compare looks matches up through a cross-referencing cache. This stub scans every
	 * contained object on each call.
	 */
	public Match getMatch(EObject element) {
		for (TreeIterator<EObject> it = eAllContents(); element != null && it.hasNext();) {
			if (it.next() instanceof Match m && (m.getLeft() == element || m.getRight() == element || m.getOrigin() == element)) {
				return m;
			}
		}
		return null;
	}
	public IEqualityHelper getEqualityHelper() {
		for (Adapter a : eAdapters()) {
			if (a instanceof IEqualityHelper h) {
				return h;
			}
		}
		return null;
	}
}
