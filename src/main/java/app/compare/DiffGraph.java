/*
 * Builds a directed Guava network whose nodes are EMF Compare differences and whose edges are
 * typed relations between them. When a diff is added as a node for the first time, the graph's
 * consumer runs on it. The consumer adds edges through addRelation, which adds each endpoint
 * through addNode. Adding one diff therefore recursively pulls in every diff reachable through the
 * consumer's relations. The default consumer reads requires, refines, implies, conflict and
 * equivalence links from the diff itself. The merge consumer instead asks the highest-ranking
 * IMerger2 for merge dependencies, resulting merges and rejections.
 */
package app.compare;

import com.google.common.base.CaseFormat;
import com.google.common.base.Converter;
import com.google.common.graph.ElementOrder;
import com.google.common.graph.MutableNetwork;
import com.google.common.graph.Network;
import com.google.common.graph.NetworkBuilder;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

import net.dalvavo.emf.common.ecore.EcoreOrdering;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.compare.Conflict;
import org.eclipse.emf.compare.ConflictKind;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.Equivalence;
import org.eclipse.emf.compare.merge.IMerger;
import org.eclipse.emf.compare.merge.IMerger2;

/**
 * This class is a wrapper to create dependency graph of differences.
 */
public class DiffGraph {

  /**
   * Base edge type with a fixed source and target diff; edges have no equals override, so each
   * instance is a distinct edge in the network.
   */
  public static abstract class DiffRelation {
    /**
     * Turns a simple class name into a label, e.g. "RequiresRelation" becomes "requiresRelation".
     */
    static final Converter<String, String> LABEL_CONVERTER = CaseFormat.UPPER_CAMEL.converterTo(CaseFormat.LOWER_CAMEL);

    protected final Diff source;

    protected final Diff target;

    public DiffRelation(Diff source, Diff target) {
      this.source = Objects.requireNonNull(source, "source");
      this.target = Objects.requireNonNull(target, "target");
    }

    public Diff getSource() {
      return source;
    }

    public Diff getTarget() {
      return target;
    }

    public String label() {
      return LABEL_CONVERTER.convert(getClass().getSimpleName());
    }

    /**
     * The base class is not transitive and matches no relation, so reaches always returns false
     * for it.
     */
    public boolean isTransitive() {
      return false;
    }

    public boolean matches(DiffRelation relation) {
      return false;
    }

    /**
     * Answers whether a path of matching edges leads from target back to source, i.e. whether this
     * edge closes a cycle of its own kind; the search starts at target's out-edges and only
     * follows relations accepted by matches.
     */
    public boolean reaches(Network<Diff, DiffRelation> network) {
      Set<Diff> visited = Collections.newSetFromMap(new IdentityHashMap<>());
      Deque<Iterator<DiffRelation>> queue = new ArrayDeque<>();
      queue.offer(network.outEdges(target).iterator());
      // The deque holds one iterator per discovered node and is consumed FIFO; an exhausted
      // iterator is dropped before the next one is read.
      for (Iterator<DiffRelation> iterator; (iterator = queue.peek()) != null;) {
        if (!iterator.hasNext()) {
          queue.poll();
          continue;
        }
        DiffRelation relation = iterator.next();
        if (!matches(relation)) {
          continue;
        }
        if (relation.getTarget() == source) {
          return true;
        }
        // Visited is identity-based, so each diff's out-edges are enqueued at most once, which
        // makes the search terminate on cyclic graphs.
        if (visited.add(relation.getTarget())) {
          queue.offer(network.outEdges(relation.getTarget()).iterator());
        }
      }
      return false;
    }
  }

  /**
   * Transitive relation that follows only edges of its own concrete class, so a RequiresRelation
   * path never crosses an ImpliesRelation edge.
   */
  public static abstract class SameKindRelation extends DiffRelation {

    public SameKindRelation(Diff source, Diff target) {
      super(source, target);
    }

    @Override
    public boolean isTransitive() {
      return true;
    }

    @Override
    public boolean matches(DiffRelation relation) {
      return getClass().isInstance(relation);
    }
  }

  public static class RequiresRelation extends SameKindRelation {

    public RequiresRelation(Diff source, Diff target) {
      super(source, target);
    }

    /**
     * Adds one edge per entry of diff.getRequires(); each target is added as a node too, which
     * runs the consumer on it.
     */
    public static void addRequires(DiffGraph graph, Diff diff) {
      for (Diff target : diff.getRequires()) {
        graph.addRelation(diff, target, new RequiresRelation(diff, target));
      }
    }
  }

  public static class RefinesRelation extends SameKindRelation {

    public RefinesRelation(Diff source, Diff target) {
      super(source, target);
    }

    public static void addRefines(DiffGraph graph, Diff diff) {
      for (Diff refine : diff.getRefines()) {
        graph.addRelation(diff, refine, new RefinesRelation(diff, refine));
      }
    }
  }

  public static class ImpliesRelation extends SameKindRelation {

    public ImpliesRelation(Diff source, Diff target) {
      super(source, target);
    }

    public static void addImplies(DiffGraph graph, Diff diff) {
      for (Diff implies : diff.getImplies()) {
        graph.addRelation(diff, implies, new ImpliesRelation(diff, implies));
      }
    }

  }

  /**
   * Undirected fact stored as a directed edge from the conflict's first diff to each other member.
   */
  public static class ConflictRelation extends DiffRelation {

    protected ConflictKind conflictKind;

    public ConflictRelation(Diff source, Diff target, ConflictKind conflictKind) {
      super(source, target);
      this.conflictKind = Objects.requireNonNull(conflictKind, "kind");
    }

    @Override
    public String label() {
      return "conflict[%s]".formatted(conflictKind);
    }

    /**
     * Only the diff at index 0 of the conflict adds edges, giving a star rather than all pairs:
     * for [a, b, c], a adds a→b and a→c while b and c add none. A diff not in the list (index -1)
     * adds nothing.
     */
    public static void addConflicts(DiffGraph graph, Diff diff) {
      Conflict conflict = diff.getConflict();
      if (conflict != null) {
        EList<Diff> differences = conflict.getDifferences();
        if (differences.indexOf(diff) == 0) {
          ConflictKind kind = conflict.getKind();
          for (Diff difference : differences.subList(1, differences.size())) {
            graph.addRelation(diff, difference, new ConflictRelation(diff, difference, kind));
          }
        }
      }
    }
  }

  /**
   * Links equivalent diffs in the same star shape as conflicts, from the first member of the
   * equivalence to the rest.
   */
  public static class EquivalenceRelation extends DiffRelation {

    public EquivalenceRelation(Diff source, Diff target) {
      super(source, target);
    }

    public static void addEquivalences(DiffGraph graph, Diff diff) {
      Equivalence equivalence = diff.getEquivalence();
      if (equivalence != null) {
        EList<Diff> differences = equivalence.getDifferences();
        if (differences.indexOf(diff) == 0) {
          for (Diff difference : differences.subList(1, differences.size())) {
            graph.addRelation(diff, difference, new EquivalenceRelation(diff, difference));
          }
        }
      }
    }
  }

  /**
   * <code>mergeDependency</code> is defined by the merger, see {@link IMerger2#getDirectMergeDependencies(Diff, boolean)}.
   */
  public static class MergeDependencyRelation extends SameKindRelation {

    public MergeDependencyRelation(Diff source, Diff target) {
      super(source, target);
    }

    /**
     * requireCheck is passed through unchanged to the merger; one edge is added for each diff in
     * the returned set.
     */
    public static void addMergeDependencies(DiffGraph graph, Diff diff, IMerger2 merger, boolean requireCheck) {
      Set<Diff> relatedDiffs = merger.getDirectMergeDependencies(diff, requireCheck);
      for (Diff relatedDiff : relatedDiffs) {
        graph.addRelation(diff, relatedDiff, new MergeDependencyRelation(diff, relatedDiff));
      }
    }
  }

  /**
   * <code>resultingMerge</code> is defined by the merger, see {@link IMerger2#getDirectResultingMerges(Diff, boolean)}.
   */
  public static class ResultingMergeRelation extends SameKindRelation {

    public ResultingMergeRelation(Diff source, Diff target) {
      super(source, target);
    }

    /**
     * Although transitive through its parent, it accepts no relation, so reaches never finds a
     * path for it.
     */
    @Override
    public boolean matches(DiffRelation relation) {
      return false;
    }

    public static void addResultingMerges(DiffGraph graph, Diff diff, IMerger2 merger, boolean requireCheck) {
      Set<Diff> relatedDiffs = merger.getDirectResultingMerges(diff, requireCheck);
      for (Diff relatedDiff : relatedDiffs) {
        graph.addRelation(diff, relatedDiff, new ResultingMergeRelation(diff, relatedDiff));
      }
    }
  }

  /**
   * <code>resultingRejections</code> is defined by the merger, see {@link IMerger2#getDirectResultingRejections(Diff, boolean)}.
   */
  public static class RejectionRelation extends SameKindRelation {

    public RejectionRelation(Diff source, Diff target) {
      super(source, target);
    }

    /**
     * Like ResultingMergeRelation, it matches nothing, so reaches is always false.
     */
    @Override
    public boolean matches(DiffRelation relation) {
      return false;
    }

    public static void addRejections(DiffGraph graph, Diff diff, IMerger2 merger, boolean requireCheck) {
      Set<Diff> relatedDiffs = merger.getDirectResultingRejections(diff, requireCheck);
      for (Diff relatedDiff : relatedDiffs) {
        graph.addRelation(diff, relatedDiff, new RejectionRelation(diff, relatedDiff));
      }
    }
  }

  /**
   * Sorts nodes with the Ecore comparator so iteration over nodes is deterministic.
   */
  public static final ElementOrder<Diff> NODE_ORDER = ElementOrder.sorted(EcoreOrdering.comparator());

  /**
   * Shared by every constructor that takes no consumer; it only reads relations stored on the
   * diffs.
   */
  public static BiConsumer<DiffGraph, Diff> DEFAULT_CONSUMER = createDefaultConsumer();

  protected final MutableNetwork<Diff, DiffRelation> network;

  protected final BiConsumer<DiffGraph, Diff> consumer;

  public DiffGraph() {
    this(createNetwork());
  }

  public DiffGraph(MutableNetwork<Diff, DiffRelation> network) {
    this(network, DEFAULT_CONSUMER);
  }

  public DiffGraph(BiConsumer<DiffGraph, Diff> consumer) {
    this(createNetwork(), consumer);
  }

  /**
   * Both arguments are required; a supplied network is used as is, so its builder settings apply
   * instead of createNetwork's.
   */
  public DiffGraph(MutableNetwork<Diff, DiffRelation> network, BiConsumer<DiffGraph, Diff> consumer) {
    super();
    this.network = Objects.requireNonNull(network, "network");
    this.consumer = Objects.requireNonNull(consumer, "producer");
  }

  /**
   * Returns the live network under its read-only interface, not a copy.
   */
  public Network<Diff, DiffRelation> getNetwork() {
    return network;
  }

  /**
   * Adding an already present diff does nothing and returns this for chaining.
   */
  public DiffGraph addDiff(Diff diff) {
    addNode(diff);
    return this;
  }

  public DiffGraph addDiffs(Diff... diffs) {
    for (Diff diff : diffs) {
      addNode(diff);
    }
    return this;
  }

  public DiffGraph addAll(Iterable<Diff> diffs) {
    for (Diff diff : diffs) {
      addNode(diff);
    }
    return this;
  }

  /**
   * Parallel edges let one pair of diffs carry several relation kinds, e.g. both requires and
   * implies; self-loops accept a diff related to itself.
   */
  public static MutableNetwork<Diff, DiffRelation> createNetwork() {
    return NetworkBuilder.directed().nodeOrder(NODE_ORDER).allowsParallelEdges(true).allowsSelfLoops(true).build();
  }

  public static BiConsumer<DiffGraph, Diff> createDefaultConsumer() {
    return (graph, diff) -> {
      RequiresRelation.addRequires(graph, diff);
      RefinesRelation.addRefines(graph, diff);
      ImpliesRelation.addImplies(graph, diff);
      ConflictRelation.addConflicts(graph, diff);
      EquivalenceRelation.addEquivalences(graph, diff);
    };
  }

  /**
   * Diffs whose highest-ranking merger is not an IMerger2 (or is null) get no edges from this
   * consumer.
   */
  public static BiConsumer<DiffGraph, Diff> createMergeConsumer(IMerger.Registry mergerRegistry, boolean requireCheck) {
    return (graph, diff) -> {
      IMerger merger = mergerRegistry.getHighestRankingMerger(diff);
      if (merger instanceof IMerger2) {
        IMerger2 merger2 = (IMerger2) merger;
        MergeDependencyRelation.addMergeDependencies(graph, diff, merger2, requireCheck);
        ResultingMergeRelation.addResultingMerges(graph, diff, merger2, requireCheck);
        RejectionRelation.addRejections(graph, diff, merger2, requireCheck);
      }
    };
  }

  /**
   * The node is inserted before the consumer runs, so when recursion reaches it again,
   * network.addNode returns false and the walk stops there.
   */
  protected boolean addNode(Diff node) {
    if (network.addNode(node)) {
      consumer.accept(this, node);
      return true;
    }
    return false;
  }

  /**
   * Adds both endpoints first so the consumer runs on them; the edge is added last and the result
   * reports whether the network accepted it.
   */
  protected boolean addRelation(Diff source, Diff target, DiffRelation relation) {
    addNode(source);
    addNode(target);
    return network.addEdge(source, target, relation);
  }
}
