/* Stand-in for EMF Compare (org.eclipse.emf.compare.merge.AbstractMerger), written for this project: only what the project calls. */
package org.eclipse.emf.compare.merge;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Conflict;
import org.eclipse.emf.compare.ConflictKind;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.DifferenceState;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
public abstract class AbstractMerger implements IMerger2 {
	static final String CRITERION = "merge.criterion";
	private final Map<Object, Object> mergeOptions = new HashMap<>();
	private int ranking;
	private Registry registry;
	public int getRanking() {
		return ranking;
	}
	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
	public Registry getRegistry() {
		return registry;
	}
	public void setRegistry(Registry registry) {
		this.registry = registry;
	}
	public Map<Object, Object> getMergeOptions() {
		return mergeOptions;
	}
	public static boolean isAccepting(Diff diff, boolean rightToLeft) {
		return (diff.getSource() == DifferenceSource.LEFT) != rightToLeft;
	}
	public static boolean isInTerminalState(Diff diff) {
		return diff.getState() == DifferenceState.MERGED || diff.getState() == DifferenceState.DISCARDED;
	}
	public void copyLeftToRight(Diff target, Monitor monitor) {
		merge(target, false, monitor);
	}
	public void copyRightToLeft(Diff target, Monitor monitor) {
		merge(target, true, monitor);
	}
	public Set<Diff> getDirectMergeDependencies(Diff diff, boolean mergeRightToLeft) {
		return new LinkedHashSet<>(isAccepting(diff, mergeRightToLeft) ? diff.getRequires() : diff.getRequiredBy());
	}
	public Set<Diff> getDirectResultingMerges(Diff diff, boolean mergeRightToLeft) {
		Set<Diff> result = new LinkedHashSet<>(diff.getRefinedBy());
		if (diff.getEquivalence() != null) {
			result.addAll(diff.getEquivalence().getDifferences());
		}
		result.addAll(isAccepting(diff, mergeRightToLeft) ? diff.getImplies() : diff.getImpliedBy());
		result.remove(diff);
		return result;
	}
	public Set<Diff> getDirectResultingRejections(Diff diff, boolean mergeRightToLeft) {
		Set<Diff> result = new LinkedHashSet<>();
		Conflict conflict = diff.getConflict();
		if (conflict != null && conflict.getKind() == ConflictKind.REAL && isAccepting(diff, mergeRightToLeft)) {
			conflict.getDifferences().stream().filter(d -> d.getSource() != diff.getSource()).forEach(result::add);
		}
		return result;
	}
	void merge(Diff diff, boolean rightToLeft, Monitor monitor) {
		if (isInTerminalState(diff)) {
			return;
		}
		boolean accepting = isAccepting(diff, rightToLeft);
		DifferenceState state = accepting ? DifferenceState.MERGED : DifferenceState.DISCARDED;
		diff.setState(state);
		Conflict conflict = diff.getConflict();
		if (accepting && conflict != null && conflict.getKind() == ConflictKind.PSEUDO) {
			conflict.getDifferences().forEach(d -> d.setState(state));
			return;
		}
		for (Diff d : getDirectMergeDependencies(diff, rightToLeft)) {
			mergeDiff(d, rightToLeft, monitor);
		}
		for (Diff d : diff.getRefinedBy()) {
			mergeDiff(d, rightToLeft, monitor);
		}
		if (accepting) {
			accept(diff, rightToLeft);
		} else {
			reject(diff, rightToLeft);
		}
		for (Diff d : getDirectResultingMerges(diff, rightToLeft)) {
			if (!isInTerminalState(d)) {
				d.setState(state);
			}
		}
	}
	protected void accept(Diff diff, boolean rightToLeft) {
	}
	protected void reject(Diff diff, boolean rightToLeft) {
	}
	private void mergeDiff(Diff diff, boolean rightToLeft, Monitor monitor) {
		if (registry != null && !isInTerminalState(diff)) {
			copy(registry.getHighestRankingMerger(diff), diff, rightToLeft, monitor);
		}
	}
	static void copy(IMerger merger, Diff diff, boolean rightToLeft, Monitor monitor) {
		if (merger != null && rightToLeft) {
			merger.copyRightToLeft(diff, monitor);
		} else if (merger != null) {
			merger.copyLeftToRight(diff, monitor);
		}
	}
	static EObject side(Match match, boolean left) {
		return left ? match.getLeft() : match.getRight();
	}
	static EObject source(Match match, boolean rightToLeft, boolean origin) {
		return origin ? match.getOrigin() : side(match, !rightToLeft);
	}
	/**
	 * No XMI ID is carried over to the copy, unlike EMF Compare, which copies it between XMI
	 * resources.
	 */
	static EObject copy(Comparison comparison, EObject value, boolean left) {
		EcoreUtil.Copier copier = new EcoreUtil.Copier(false, false) {
			@Override
			public EObject get(Object key) {
				EObject copy = super.get(key);
				Match match = copy == null ? comparison.getMatch((EObject)key) : null;
				return copy != null ? copy : match == null ? (EObject)key : side(match, left);
			}
		};
		EObject result = copier.copy(value);
		copier.copyReferences();
		copier.forEach((original, copy) -> {
			Match match = comparison.getMatch(original);
			if (match != null && side(match, left) == null) {
				if (left) {
					match.setLeft(copy);
				} else {
					match.setRight(copy);
				}
			}
		});
		return result;
	}
}
