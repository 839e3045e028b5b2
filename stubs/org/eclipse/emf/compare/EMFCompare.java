/* Stand-in for EMF Compare (org.eclipse.emf.compare.EMFCompare), written for this project: only what the project calls. */
package org.eclipse.emf.compare;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.diff.DefaultDiffEngine;
import org.eclipse.emf.compare.diff.DiffBuilder;
import org.eclipse.emf.compare.diff.IDiffEngine;
import org.eclipse.emf.compare.equi.IEquiEngine;
import org.eclipse.emf.compare.match.IMatchEngine;
import org.eclipse.emf.compare.merge.ResourceChangeAdapter;
import org.eclipse.emf.compare.postprocessor.IPostProcessor;
import org.eclipse.emf.compare.scope.IComparisonScope;
import org.eclipse.emf.compare.utils.MatchUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
/**
 * Runs the comparison steps in the library's order: match, diff, requirements, equivalences, then
 * conflicts when three-way, each followed by its post-processor hook. Unlike the library,
 * requirements and conflicts come from small fixed rule sets in private methods rather than from
 * pluggable requirement and conflict engines, so results on the same models can differ from the
 * library's.
 */
public class EMFCompare {
	private final IMatchEngine.Factory.Registry matchEngineFactoryRegistry;
	private final IDiffEngine diffEngine;
	private final IEquiEngine equiEngine;
	private final IPostProcessor.Descriptor.Registry<?> registry;
	private EMFCompare(Builder builder) {
		matchEngineFactoryRegistry = builder.matchEngineFactoryRegistry;
		diffEngine = builder.diffEngine;
		equiEngine = builder.equiEngine;
		registry = builder.registry;
	}
	public Comparison compare(IComparisonScope scope) {
		return compare(scope, new BasicMonitor());
	}
	public Comparison compare(IComparisonScope scope, Monitor monitor) {
		Comparison comparison = matchEngineFactoryRegistry.getHighestRankingMatchEngineFactory().getMatchEngine()
				.match(scope, monitor);
		if (scope instanceof Adapter) {
			comparison.eAdapters().add((Adapter)scope);
		}
		if (scope.getLeft() instanceof ResourceSet && scope.getRight() instanceof ResourceSet) {
			ResourceChangeAdapter adapter = new ResourceChangeAdapter(comparison, scope);
			comparison.eAdapters().add(adapter);
			for (ResourceSet resourceSet : new ResourceSet[] {(ResourceSet)scope.getLeft(), (ResourceSet)scope.getRight() }) {
				resourceSet.eAdapters().add(adapter);
				for (Resource resource : resourceSet.getResources()) {
					resource.eAdapters().add(adapter);
				}
			}
		}
		List<IPostProcessor> postProcessors = registry.getPostProcessors(scope);
		Consumer<Consumer<IPostProcessor>> post = step -> postProcessors.forEach(step);
		post.accept(p -> p.postMatch(comparison, monitor));
		diffEngine.diff(comparison, monitor);
		post.accept(p -> p.postDiff(comparison, monitor));
		computeRequirements(comparison);
		post.accept(p -> p.postRequirements(comparison, monitor));
		equiEngine.computeEquivalences(comparison, monitor);
		post.accept(p -> p.postEquivalences(comparison, monitor));
		if (comparison.isThreeWay()) {
			detectConflicts(comparison);
			post.accept(p -> p.postConflicts(comparison, monitor));
		}
		post.accept(p -> p.postComparison(comparison, monitor));
		return comparison;
	}
	private static void computeRequirements(Comparison comparison) {
		Map<List<Object>, Diff> additionsAndDeletions = new HashMap<>();
		for (Diff diff : comparison.getDifferences()) {
			Match object = diff instanceof ResourceAttachmentChange ? diff.getMatch()
					: diff instanceof ReferenceChange change && change.getReference().isContainment()
							? comparison.getMatch(change.getValue()) : null;
			if (object != null && (diff.getKind() == DifferenceKind.ADD || diff.getKind() == DifferenceKind.DELETE)) {
				additionsAndDeletions.putIfAbsent(Arrays.asList(object, diff.getSource(), diff.getKind()), diff);
			}
		}
		for (Diff diff : comparison.getDifferences()) {
			Diff addition = additionsAndDeletions.get(Arrays.asList(diff.getMatch(), diff.getSource(), DifferenceKind.ADD));
			Diff deletion = additionsAndDeletions.get(Arrays.asList(diff.getMatch(), diff.getSource(), DifferenceKind.DELETE));
			if (addition != null && addition != diff) {
				diff.getRequires().add(addition);
			}
			if (deletion != null && deletion != diff && diff.getKind() == DifferenceKind.DELETE) {
				deletion.getRequires().add(diff);
			}
			if (diff instanceof ReferenceChange change && !change.getReference().isContainment()
					&& diff.getKind() != DifferenceKind.DELETE) {
				addition = additionsAndDeletions.get(Arrays.asList(comparison.getMatch(change.getValue()), diff.getSource(),
						DifferenceKind.ADD));
				if (addition != null) {
					diff.getRequires().add(addition);
				}
			}
		}
	}
	private static void detectConflicts(Comparison comparison) {
		List<Diff> differences = comparison.getDifferences();
		for (Diff left : differences) {
			if (left.getSource() != DifferenceSource.LEFT) {
				continue;
			}
			for (Diff right : differences) {
				if (right.getSource() == DifferenceSource.RIGHT && left.getMatch() == right.getMatch()
						&& MatchUtil.getStructuralFeature(left) != null
						&& MatchUtil.getStructuralFeature(left) == MatchUtil.getStructuralFeature(right)) {
					boolean same = comparison.getEqualityHelper().matchingValues(MatchUtil.getValue(left),
							MatchUtil.getValue(right));
					if (!MatchUtil.getStructuralFeature(left).isMany()) {
						conflict(comparison, left, right, same ? ConflictKind.PSEUDO : ConflictKind.REAL);
					} else if (same) {
						conflict(comparison, left, right, ConflictKind.PSEUDO);
					}
				}
			}
		}
		for (Diff deletion : differences) {
			if (deletion instanceof ReferenceChange change && change.getReference().isContainment()
					&& deletion.getKind() == DifferenceKind.DELETE) {
				Match deleted = comparison.getMatch(change.getValue());
				for (Diff diff : differences) {
					if (diff.getSource() != deletion.getSource() && diff.getKind() != DifferenceKind.DELETE
							&& (isInside(diff.getMatch(), deleted) || movesElsewhere(comparison, diff, change, deleted))) {
						conflict(comparison, deletion, diff, ConflictKind.REAL);
					}
				}
			}
		}
	}
	// a containment move of the deleted object other than within the deletion's own feature (a conflict of that feature)
	private static boolean movesElsewhere(Comparison comparison, Diff diff, ReferenceChange deletion, Match deleted) {
		return diff instanceof ReferenceChange move && diff.getKind() == DifferenceKind.MOVE && move.getReference().isContainment()
				&& comparison.getMatch(move.getValue()) == deleted
				&& (diff.getMatch() != deletion.getMatch() || move.getReference() != deletion.getReference());
	}
	private static boolean isInside(EObject match, Match container) {
		for (EObject object = match; object != null; object = object.eContainer()) {
			if (object == container) {
				return true;
			}
		}
		return false;
	}
	private static void conflict(Comparison comparison, Diff diff1, Diff diff2, ConflictKind kind) {
		Conflict conflict = diff1.getConflict() != null ? diff1.getConflict() : diff2.getConflict();
		if (conflict == null) {
			conflict = CompareFactory.eINSTANCE.createConflict();
			conflict.setKind(kind);
			comparison.getConflicts().add(conflict);
		}
		Conflict other = diff2.getConflict();
		if (other != null && other != conflict) {
			kind = other.getKind() == ConflictKind.REAL ? ConflictKind.REAL : kind;
			conflict.getDifferences().addAll(new ArrayList<>(other.getDifferences()));
			comparison.getConflicts().remove(other);
		}
		if (kind == ConflictKind.REAL) {
			conflict.setKind(ConflictKind.REAL);
		}
		conflict.getDifferences().add(diff1);
		conflict.getDifferences().add(diff2);
	}
	/**
	 * Has no setters for a requirement engine or a conflict detector, unlike the library's
	 * builder.
	 */
	public static class Builder {
		protected IMatchEngine.Factory.Registry matchEngineFactoryRegistry;
		protected IDiffEngine diffEngine;
		protected IEquiEngine equiEngine;
		protected IPostProcessor.Descriptor.Registry<?> registry;
		public Builder setMatchEngineFactoryRegistry(IMatchEngine.Factory.Registry matchEngineFactoryRegistry) {
			this.matchEngineFactoryRegistry = matchEngineFactoryRegistry;
			return this;
		}
		public Builder setDiffEngine(IDiffEngine diffEngine) {
			this.diffEngine = diffEngine;
			return this;
		}
		public Builder setEquivalenceEngine(IEquiEngine equiEngine) {
			this.equiEngine = equiEngine;
			return this;
		}
		public Builder setPostProcessorRegistry(IPostProcessor.Descriptor.Registry<?> registry) {
			this.registry = registry;
			return this;
		}
		/**
		 * Only the diff engine gets a default here. The library's build also supplies a default
		 * match engine registry, equivalence engine and post-processor registry, whereas here
		 * leaving any of them unset makes compare throw a NullPointerException.
		 */
		public EMFCompare build() {
			if (diffEngine == null) {
				diffEngine = new DefaultDiffEngine(new DiffBuilder());
			}
			return new EMFCompare(this);
		}
	}
}
