/*
 * Extends the EMF Compare builder with process-wide static registries for post-processors, mergers
 * and identifier rules grouped by qualifier, plus static helpers that fill them before any
 * comparison runs. configureMatchEngine builds a standalone match-engine registry whose matcher
 * chains identifier providers for the null and "name" qualifiers. build fills in a diff engine, an
 * equivalence engine and the shared post-processor registry only where the caller left them unset,
 * then delegates to the superclass. removeResourceChangeAdapters detaches a comparison's
 * ResourceChangeAdapter from both compared resource sets, their resources and the comparison
 * itself.
 */
package app.compare;

import com.google.common.base.Function;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.EMFCompare;
import org.eclipse.emf.compare.diff.DiffBuilder;
import org.eclipse.emf.compare.diff.IDiffEngine;
import org.eclipse.emf.compare.diff.IDiffProcessor;
import org.eclipse.emf.compare.match.DefaultComparisonFactory;
import org.eclipse.emf.compare.match.IMatchEngine;
import org.eclipse.emf.compare.match.eobject.IEObjectMatcher;
import org.eclipse.emf.compare.match.impl.MatchEngineFactoryImpl;
import org.eclipse.emf.compare.match.impl.MatchEngineFactoryRegistryImpl;
import org.eclipse.emf.compare.merge.IMerger;
import org.eclipse.emf.compare.merge.ResourceChangeAdapter;
import org.eclipse.emf.compare.postprocessor.BasicPostProcessorDescriptorImpl;
import org.eclipse.emf.compare.postprocessor.IPostProcessor;
import org.eclipse.emf.compare.rcp.internal.extension.impl.ItemRegistry;
import org.eclipse.emf.compare.scope.IComparisonScope;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class CompareBuilder extends EMFCompare.Builder {

  /**
   * Backing store for postProcessorRegistry; registrations made through either field land in the
   * same items.
   */
  public static final ItemRegistry<IPostProcessor.Descriptor> postProcessorItems = new ItemRegistry<>();

  public static final IPostProcessor.Descriptor.Registry<String> postProcessorRegistry = new PostProcessorDescriptors(
          postProcessorItems);

  public static final IMerger.Registry mergerRegistry = new IMerger.RegistryImpl();

  /**
   * HashMap accepts a null key, and null is used here as a real qualifier alongside "name".
   */
  public static final Map<String, CompositeIdProvider.IdRule.FunctionRegistry> qualifierRules = new HashMap<>();

  static {
    // Pre-seeds exactly the two qualifiers that configureMatchEngine asks for, so their registries
    // come from RuleRegistry.createFunctionRegistry rather than the plain RuleRegistry created on
    // demand elsewhere.
    qualifierRules.put(null, RuleRegistry.createFunctionRegistry());
    qualifierRules.put("name", RuleRegistry.createFunctionRegistry());
  }

  public static void registerPostProcessor(IPostProcessor postProcessor, Pattern resourcePattern, Pattern targetResourcePattern, int priority) {
    registerPostProcessor(postProcessorRegistry, postProcessor, resourcePattern, targetResourcePattern, priority);
  }

  /**
   * The descriptor is stored under the post-processor's class name, so a second post-processor of
   * the same class uses the same key; the ordinal set from priority orders it among the others.
   */
  public static void registerPostProcessor(IPostProcessor.Descriptor.Registry<String> registry, IPostProcessor postProcessor, Pattern resourcePattern, Pattern targetResourcePattern, int priority) {
    BasicPostProcessorDescriptorImpl descriptor = new BasicPostProcessorDescriptorImpl(postProcessor, resourcePattern, targetResourcePattern);
    descriptor.setOrdinal(priority);
    registry.put(postProcessor.getClass().getName(), descriptor);
  }

  public static void registerMerger(IMerger merger, int ranking) {
    registerMerger(mergerRegistry, merger, ranking);
  }

  /**
   * Mutates the merger's ranking before adding it, so the same merger instance registered twice
   * keeps only the last ranking.
   */
  public static void registerMerger(IMerger.Registry registry, IMerger merger, int ranking) {
    merger.setRanking(ranking);
    registry.add(merger);
  }

  public static void addRule(CompositeIdProvider.IdRule rule, String qualifier) {
    // An unseen qualifier gets a fresh registry, but configureMatchEngine reads only the null and
    // "name" entries, so rules under other qualifiers are only used by callers that pass those
    // qualifiers to createMatcher.
    CompositeIdProvider.IdRule.FunctionRegistry ruleRegistry = qualifierRules.computeIfAbsent(qualifier, (key) -> new RuleRegistry());
    ruleRegistry.addRule(rule);
  }

  public static void addFunctionRule(Function<EObject, String> function, int priority, Pattern pattern, String qualifier) {
    addFunctionRule(qualifierRules.computeIfAbsent(qualifier, (key) -> new RuleRegistry()), function, priority, pattern);
  }

  public static void addFunctionRule(CompositeIdProvider.IdRule.FunctionRegistry functionRuleRegistry, Function<EObject, String> function, int priority, Pattern pattern) {
    functionRuleRegistry.addRule(new ExtractingRule(function, priority, pattern));
  }

  public static void removeResourceChangeAdapters(Comparison comparison, IComparisonScope scope) {
    Notifier left = scope.getLeft();
    Notifier right = scope.getRight();
    EList<Adapter> adapters = comparison.eAdapters();

    Adapter adapter = EcoreUtil.getAdapter(adapters, ResourceChangeAdapter.class);

    // Does nothing unless both sides are ResourceSets and the comparison actually carries a
    // ResourceChangeAdapter.
    if (left instanceof ResourceSet && right instanceof ResourceSet && adapter instanceof ResourceChangeAdapter) {
      // The adapter is removed from each resource first, then from its resource set, and finally
      // from the comparison.
      for (ResourceSet resourceSet : new ResourceSet[] { (ResourceSet) left, (ResourceSet) right }) {
        for (Resource resource : resourceSet.getResources()) {
          resource.eAdapters().remove(adapter);
        }
        resourceSet.eAdapters().remove(adapter);
      }
      adapters.remove(adapter);
    }
  }

  public CompareBuilder configureMatchEngine() {
    IMatchEngine.Factory.Registry registry = MatchEngineFactoryRegistryImpl.createStandaloneInstance();
    // The list is [null, "name"], so the null-qualifier rules form the outermost matcher.
    IEObjectMatcher eObjectMatcher = createMatcher(qualifierRules, Arrays.asList(null, "name"));
    IMatchEngine.Factory matchEngineFactory = new MatchEngineFactoryImpl(eObjectMatcher, new DefaultComparisonFactory(new ProxyAwareEqualityHelper.EqualityHelperFactory()));
    // The factory gets ranking 20 and is the only factory added to this fresh registry.
    matchEngineFactory.setRanking(20);
    registry.add(matchEngineFactory);
    setMatchEngineFactoryRegistry(registry);
    return this;
  }

  /**
   * Precondition: qualifiers is non-empty; with assertions off an empty list skips the loop and
   * returns null. Missing qualifiers are added to the shared map as a side effect.
   */
  protected IEObjectMatcher createMatcher(Map<String, CompositeIdProvider.IdRule.FunctionRegistry> functionRegistryMap, List<String> qualifiers) {
    assert !qualifiers.isEmpty() : "qualifiers are empty.";
    IdBasedMatcher matcher = null;

    // walk the qualifiers from last to first so the first qualifier ends up outermost
    ListIterator<String> iterator = qualifiers.listIterator(qualifiers.size());
    while (iterator.hasPrevious()) {
      String qualifier = iterator.previous();
      CompositeIdProvider idProvider = new CompositeIdProvider(functionRegistryMap.computeIfAbsent(qualifier, (key) -> new RuleRegistry()));
      // For [null, "name"]: the first pass sees "name" and builds a SingleQualifierMatcher; the
      // second sees null and wraps it in a MatchFlatteningMatcher.
      matcher = matcher == null ? new SingleQualifierMatcher(idProvider) : new MatchFlatteningMatcher(matcher, idProvider);
    }
    return matcher;
  }

  @Override
  public EMFCompare build() {
    // diffEngine, equiEngine and registry are inherited builder fields; only the null ones are
    // filled, so anything the caller set wins.
    if (diffEngine == null) {
      IDiffEngine diffEngine = createDiffEngine();
      // If createDiffEngine returns null, the superclass default diff engine is kept.
      if (diffEngine != null) {
        setDiffEngine(diffEngine);
      }
    }
    if (equiEngine == null) {
      setEquivalenceEngine(new ReferenceEquiEngine());
    }
    if (registry == null) {
      setPostProcessorRegistry(postProcessorRegistry);
    }
    return super.build();
  }

  /**
   * Overridable hook; subclasses can swap either the engine or only its processor through
   * createDiffProcessor.
   */
  protected IDiffEngine createDiffEngine() {
    IDiffProcessor diffProcessor = createDiffProcessor();
    return new UnsettableAwareDiffEngine(diffProcessor);
  }

  protected IDiffProcessor createDiffProcessor() {
    return new DiffBuilder();
  }
}
