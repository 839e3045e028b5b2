package net.dalvavo.emf.compare.postprocessor;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.ComparePackage;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.merge.IMerger;
import org.eclipse.emf.compare.merge.IMerger2;
import org.eclipse.emf.compare.postprocessor.IPostProcessor;
import org.eclipse.osgi.util.NLS;

/**
 * Detects circular dependencies among the merge dependencies of the differences of a {@link Comparison}, and adds a
 * diagnostic for each.
 */
public class CircularDependencyDetector implements IPostProcessor {
    /**
     * ID of the plug-in reporting the circular dependencies.
     */
    private static final String PLUGIN_ID = "net.dalvavo.emf.compare";

    /**
     * The merger registry.
     */
    protected final IMerger.Registry mergerRegistry;

    /**
     * Flag passed on to {@link IMerger2#getDirectMergeDependencies(Diff, boolean)}.
     */
    protected final boolean includeRefinements;

    /**
     * Severity of diagnostics for circular merge dependencies (default:
     * {@link Diagnostic#WARNING}).
     */
    protected final int severity;

    /**
     * Creates a new circular dependency detector based on the given {@code registry}.
     * 
     * @param registry The merger registry. Must not be <code>null</code>.
     * @param includeRefinements
     *            Flag passed on to {@link IMerger2#getDirectMergeDependencies(Diff, boolean)}.
     */
    public CircularDependencyDetector(IMerger.Registry registry, boolean includeRefinements) {
        this(registry, includeRefinements, Diagnostic.WARNING);
    }

    /**
     * Creates a new circular dependency detector based on the given {@code registry}.
     * 
     * @param registry The merger registry. Must not be <code>null</code>.
     * @param includeRefinements
     *            Flag passed on to {@link IMerger2#getDirectMergeDependencies(Diff, boolean)}.
     * @param severity Severity of diagnostics for circular merge dependencies.
     */
    public CircularDependencyDetector(IMerger.Registry registry, boolean includeRefinements, int severity) {
        this.mergerRegistry = Objects.requireNonNull(registry, "registry");
        this.includeRefinements = includeRefinements;
        this.severity = severity;
    }

    @Override
    public void postMatch(Comparison comparison, Monitor monitor) {
        // Not doing anything here.
    }

    @Override
    public void postDiff(Comparison comparison, Monitor monitor) {
        // Not doing anything here.
    }

    @Override
    public void postRequirements(Comparison comparison, Monitor monitor) {
        // Not doing anything here.
    }

    @Override
    public void postEquivalences(Comparison comparison, Monitor monitor) {
        // Not doing anything here.
    }

    @Override
    public void postConflicts(Comparison comparison, Monitor monitor) {
        // Not doing anything here.
    }

    @Override
    public void postComparison(Comparison comparison, Monitor monitor) {
        monitor.beginTask("Detecting circular dependencies...", 2);
        EList<Diff> differences = comparison.getDifferences();
        Map<Diff, Set<Diff>> dependencyGraph = buildDependencyGraph(differences, monitor);
        monitor.worked(1);
        List<List<Diff>> cycles = findCycles(dependencyGraph, monitor);
        for (List<Diff> cycle : cycles) {
            addDiagnostic(comparison, createCycleDiagnostic(differences, cycle));
        }
        monitor.done();
    }

    /**
     * Builds a "dependency graph" of {@link Diff}s. Specifically, creates a {@link Map} from each difference of the
     * {@code comparison}'s {@link Comparison#getDifferences() differences} whose merger is an {@link IMerger2} to its
     * {@link IMerger2#getDirectMergeDependencies(Diff, boolean) direct merge dependencies}.
     * 
     * @param differences
     *            The differences of the {@link Comparison} to consider (must be all differences of that
     *            {@link Comparison}).
     * @param monitor
     *            The current monitor. Never <code>null</code>.
     * @return The "dependency graph" of {@link Diff}s as a {@link Map}.
     */
    protected Map<Diff, Set<Diff>> buildDependencyGraph(EList<Diff> differences, Monitor monitor) {
        Map<Diff, Set<Diff>> dependencyGraph = new LinkedHashMap<>();
        long diffs = 0, prevMillis = 0;
        for (final Diff diff : differences) {
            ++diffs;
            if ((System.currentTimeMillis() - prevMillis) > 100) {
                final String message = "Building dependency graph in diff {0} of {1}...";
                monitor.setTaskName(MessageFormat.format(message, diffs, differences.size()));
                prevMillis = System.currentTimeMillis();
                // worked 0, we'll report the total work already done upon exit.
            }
            IMerger merger = mergerRegistry.getHighestRankingMerger(diff);
            if (merger instanceof IMerger2) {
                IMerger2 merger2 = (IMerger2)merger;
                dependencyGraph.put(diff, merger2.getDirectMergeDependencies(diff, includeRefinements));
            }
            if (monitor.isCanceled()) {
                // return an empty map, or we might assume that there were no circular merge dependencies
                return Collections.emptyMap();
            }
        }
        return dependencyGraph;
    }

    /**
     * Finds cycles in the {@code dependencyGraph} of {@link Diff}s and returns them as a list of lists of {@link Diff}s.
     * 
     * @param dependencyGraph
     *            The dependency graph as a map of {@link Diff}s to {@link Diff}s.
     * @param monitor
     *            The current monitor so we can abort.
     * @return The list of lists of {@link Diff}s that constitute the cycles.
     */
    protected List<List<Diff>> findCycles(Map<Diff, Set<Diff>> dependencyGraph, Monitor monitor) {
        List<List<Diff>> cycles = new ArrayList<>();
        Deque<Diff> currentPath = new ArrayDeque<>();
        Set<Diff> visited = new HashSet<>();
        long diffs = 0, prevMillis = 0;
        for (Diff root : dependencyGraph.keySet()) {
            ++diffs;
            if ((System.currentTimeMillis() - prevMillis) > 100) {
                final String message = "Detecting circular dependencies in diff {0} of {1}...";
                monitor.setTaskName(MessageFormat.format(message, diffs, dependencyGraph.size()));
                prevMillis = System.currentTimeMillis();
                // worked 0, we'll report the total work already done upon exit.
            }
            findCyclesFrom(dependencyGraph, root, currentPath, cycles, visited);
            visited.clear();
            if (monitor.isCanceled()) {
                // return an empty list, or we might assume that there were no circular merge dependencies
                return Collections.emptyList();
            }
        }
        return cycles;
    }

    /**
     * Searches for cycles starting from the given {@link Diff difference} {@code d}.
     * 
     * @param dependencyGraph
     *            The map of {@link Diff}s to associated {@link Diff} dependencies in which to search.
     * @param d
     *            The {@link Diff}erence from which to search.
     * @param currentPath
     *            The current path, expressed as a {@link Deque}: {@link Deque#addLast(Object) push}/
     *            {@link Deque#removeLast() pop} around a recursive call to itself.
     * @param cycles
     *            The list of cycles found so far; new cycles are added to it.
     * @param visited A collection of diffs that we already visited.
     */
    protected void findCyclesFrom(Map<Diff, Set<Diff>> dependencyGraph, Diff d, Deque<Diff> currentPath,
            List<List<Diff>> cycles, Set<Diff> visited) {
        if (visited.add(d)) {
            currentPath.addLast(d); // push
            for (Diff next : dependencyGraph.getOrDefault(d, Collections.emptySet())) {
                if (currentPath.size() > 1 && next == currentPath.getFirst()) {
                    // there is a cycle; add it and skip the rest
                    currentPath.addLast(next);
                    // rotated duplicates of already recorded cycles are filtered out by recordCycle
                    recordCycle(cycles, new ArrayList<>(currentPath));
                    currentPath.removeLast(); // pop again
                } else {
                    findCyclesFrom(dependencyGraph, next, currentPath, cycles, visited);
                }
            }
            currentPath.removeLast(); // pop
        }
    }

    /**
     * Records a {@code cycle} and returns whether it is a valid cycle (at least two non-refined nodes in the cycle)
     * and new (not yet included in {@code cycles}, also not as a rotation).
     * 
     * @param cycles
     *            The list of cycles detected previously.
     * @param cycle
     *            The detected cycle to add if valid and new.
     * @return Whether the cycle was valid and new.
     */
    protected boolean recordCycle(List<List<Diff>> cycles, List<Diff> cycle) {
        // at least two non-refined nodes in a cycle
        if (cycle.stream().skip(1).filter(n -> !n.eIsSet(ComparePackage.Literals.DIFF__REFINED_BY)).count() < 2) {
            return false;
        }
        if (!cycles.isEmpty()) {
            List<Diff> clone = new ArrayList<>(cycle.subList(1, cycle.size()));
            for (int i = 1; i < cycle.size(); ++i) {
                Collections.rotate(clone, 1);
                if (cycles.stream().anyMatch(c -> c.subList(1, c.size()).equals(clone))) {
                    return false;
                }
            }
        }
        return cycles.add(cycle);
    }

    /**
     * Creates a diagnostic for a cycle of {@code diffs} within {@code comparison}.
     * 
     * @param differences
     *            The differences of the {@link Comparison}.
     * @param cycle
     *            The cycle of {@link Diff}s.
     * @return The diagnostic.
     */
    protected Diagnostic createCycleDiagnostic(List<Diff> differences, List<Diff> cycle) {
        final String message = NLS.bind("Found circular merge dependency: {0}",
                Lists.transform(cycle, d -> differences.indexOf(d) + 1));
        Object[] data = cycle.toArray();
        return new BasicDiagnostic(severity, PLUGIN_ID, 0, message, data);
    }

    /**
     * Adds the given {@code diagnostic} to {@code comparison}'s {@link Comparison#getDiagnostic() internal diagnostic}.
     * 
     * @param comparison
     *            The {@link Comparison} to which to add the {@code diagnostic}.
     * @param diagnostic
     *            The diagnostic to add.
     */
    protected void addDiagnostic(Comparison comparison, Diagnostic diagnostic) {
        if (comparison.getDiagnostic() == null) {
            comparison.setDiagnostic(new BasicDiagnostic(PLUGIN_ID, 0, null, new Object[0]));
        }
        ((BasicDiagnostic)comparison.getDiagnostic()).merge(diagnostic);
    }
}
