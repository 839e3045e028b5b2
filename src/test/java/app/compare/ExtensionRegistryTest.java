/*
 * Reads ID functions, mergers and post-processors from an Eclipse extension registry that is
 * created in memory for each test. setUp contributes the application's plugin.xml and a stub
 * plugin declaring the merger and postProcessor points; each test then contributes extension XML
 * through extend and runs the matching reader. CompareBuilder's qualifier rules, merger registry
 * and post-processor items are static. So setUp replaces the rules for the null and "name"
 * qualifiers, and tearDown restores the saved map and removes every test class from the
 * registries. Error output goes to a captured System.err, and statuses go to an ILog stub, so both
 * can be asserted.
 */
package app.compare;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.base.Function;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.match.eobject.IdentifierEObjectMatcher.DefaultIDFunction;
import org.eclipse.emf.compare.merge.AbstractMerger;
import org.eclipse.emf.compare.postprocessor.IPostProcessor;
import org.eclipse.emf.compare.scope.DefaultComparisonScope;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * Jobs 3 and 4: ID functions, mergers and post-processors contributed through an extension registry.
 */
class ExtensionRegistryTest {
	static final String ID_POINT = "net.dalvavo.emf.compare.idFunction";
	static final String RCP = "org.eclipse.emf.compare.rcp";
	/**
	 * Master token that must be the same object in createRegistry, addContribution and stop.
	 */
	static final Object MASTER = new Object();
	/**
	 * Static because post-processors are created by the registry, not by the test; tearDown clears
	 * it.
	 */
	static final List<String> RUNS = new ArrayList<>();

	/**
	 * A copy taken when the instance is built, before setUp changes the shared map, so tearDown
	 * can restore it.
	 */
	final Map<String, CompositeIdProvider.IdRule.FunctionRegistry> rules = new HashMap<>(CompareBuilder.qualifierRules);
	final PrintStream systemErr = System.err;
	final ByteArrayOutputStream err = new ByteArrayOutputStream();
	final List<String> logged = new ArrayList<>();
	final TestModels m = new TestModels();
	IExtensionRegistry registry;
	int contributions;

	/**
	 * Records each status as "severity plugin: message"; severity 4 is IStatus.ERROR.
	 */
	final ILog log = new ILog() {
		@Override
		public void log(IStatus status) {
			logged.add(status.getSeverity() + " " + status.getPlugin() + ": " + status.getMessage());
		}

		@Override
		public Bundle getBundle() {
			return null;
		}

		@Override
		public void addLogListener(ILogListener listener) {
		}

		@Override
		public void removeLogListener(ILogListener listener) {
		}
	};

	/** Identifies objects with a title by their title. */
	public static class TitleId implements Function<EObject, String> {
		@Override
		public String apply(EObject input) {
			EStructuralFeature title = input.eClass().getEStructuralFeature("title");
			return title == null ? null : (String) input.eGet(title);
		}
	}

	/**
	 * Claims every diff, so the ranking alone decides between M1 and M2.
	 */
	public static class M1 extends AbstractMerger {
		@Override
		public boolean isMergerFor(Diff target) {
			return true;
		}
	}

	public static class M2 extends M1 {
	}

	/** Records when it runs after matching. */
	public static class P1 implements IPostProcessor {
		@Override
		public void postMatch(Comparison comparison, Monitor monitor) {
			RUNS.add(getClass().getSimpleName());
		}

		@Override
		public void postDiff(Comparison comparison, Monitor monitor) {
		}

		@Override
		public void postRequirements(Comparison comparison, Monitor monitor) {
		}

		@Override
		public void postEquivalences(Comparison comparison, Monitor monitor) {
		}

		@Override
		public void postConflicts(Comparison comparison, Monitor monitor) {
		}

		@Override
		public void postComparison(Comparison comparison, Monitor monitor) {
		}
	}

	public static class P2 extends P1 {
	}

	public static class P3 extends P1 {
	}

	public static class P4 extends P1 {
	}

	@BeforeEach
	void setUp() {
		// New function registries for the two qualifiers the tests read. The assertions show that
		// a new one already lists DefaultIDFunction.
		CompareBuilder.qualifierRules.put(null, RuleRegistry.createFunctionRegistry());
		CompareBuilder.qualifierRules.put("name", RuleRegistry.createFunctionRegistry());
		// Autoflush is on so err holds every message when asserted.
		System.setErr(new PrintStream(err, true));
		// No storage strategy and no user token, only the master token.
		registry = RegistryFactory.createRegistry(null, MASTER, null);
		contribute("net.dalvavo.emf.compare", IdFunctionRegistry.class.getResourceAsStream("/plugin.xml"));
		// Declares the merger and postProcessor points under the RCP namespace so contributions to
		// them are accepted.
		contribute(RCP, "<plugin><extension-point id='merger'/><extension-point id='postProcessor'/></plugin>");
	}

	@AfterEach
	void tearDown() {
		System.setErr(systemErr);
		registry.stop(MASTER);
		CompareBuilder.qualifierRules.clear();
		CompareBuilder.qualifierRules.putAll(rules);
		for (Class<?> type : List.of(M1.class, M2.class, P1.class, P2.class, P3.class, P4.class)) {
			CompareBuilder.mergerRegistry.remove(type.getName());
			CompareBuilder.postProcessorItems.remove(type.getName());
		}
		RUNS.clear();
	}

	void contribute(String contributor, Object xml) {
		InputStream in = xml instanceof InputStream stream ? stream : new ByteArrayInputStream(((String) xml).getBytes(UTF_8));
		// Not persisted, with no translation bundle; addContribution returns false if the
		// contribution was not added.
		assertTrue(registry.addContribution(in, ContributorFactorySimple.createContributor(contributor), false, contributor,
				null, MASTER));
	}

	/** Contributes the elements to the point, class names relative to this test class. */
	void extend(String point, String elements) {
		// Contributors are named test.c1, test.c2 and so on in call order, which is the name the
		// error messages show. class='TitleId' becomes the nested class's binary name ending in
		// "$TitleId".
		contribute("test.c" + ++contributions, "<plugin><extension point='" + point + "'>"
				+ elements.replace("class='", "class='" + getClass().getName() + "$") + "</extension></plugin>");
	}

	List<Class<?>> functions(String qualifier) {
		// Function classes for the test package under the qualifier, in the order the registry
		// applies them.
		return CompareBuilder.qualifierRules.get(qualifier).functionsFor(m.pkg).stream().<Class<?>> map(Object::getClass)
				.toList();
	}

	@Test
	void contributedIdFunctionIsUsedByLaterComparison() {
		// TitleId applies to the test package, so the two books called "Dune" are paired despite
		// different IDs. The only difference is then the ID attribute, with left value b1.
		extend(ID_POINT, "<function class='TitleId' priority='10' nsURI='http://test/.*'/>");
		new IdFunctionRegistry(registry);
		EObject left = m.library("lib", m.book("b1", "Dune"));
		Comparison comparison = new CompareBuilder().configureMatchEngine().build()
				.compare(new DefaultComparisonScope(left, m.library("lib", m.book("b2", "Dune")), null));
		AttributeChange change = (AttributeChange) comparison.getDifferences().getFirst();
		assertEquals(List.of(change), comparison.getDifferences());
		assertEquals(List.of(m.bookId, "b1"), List.of(change.getAttribute(), change.getValue()));
		assertEquals("", err.toString());
	}

	@Test
	void readsQualifierPriorityPatternAndLaterContributions() throws InterruptedException {
		// The first function applies only under the "name" qualifier. The second's nsURI pattern
		// must match the whole URI, and with only DefaultIDFunction listed for null, it leaves the
		// test package out.
		extend(ID_POINT, "<function class='TitleId' priority='2000' nsURI='http://test/.*' qualifier='name'/>"
				+ "<function class='TitleId' priority='5' nsURI='http://test'/>");
		new IdFunctionRegistry(registry);
		// The function with priority 2000 is listed after DefaultIDFunction.
		assertEquals(List.of(DefaultIDFunction.class, TitleId.class), functions("name"));
		assertEquals(List.of(DefaultIDFunction.class), functions(null));
		// Contributed after IdFunctionRegistry exists, so it is picked up through the registry's
		// change events, not on construction.
		extend(ID_POINT, "<function class='TitleId' priority='5' nsURI='http://test/lib'/>");
		// Polls up to 500 times 10 ms, about 5 s, for the later contribution to appear.
		for (int i = 0; i < 500 && functions(null).size() < 2; i++) {
			Thread.sleep(10);
		}
		// This function, with priority 5, is listed before DefaultIDFunction.
		assertEquals(List.of(TitleId.class, DefaultIDFunction.class), functions(null));
		assertEquals("", err.toString());
	}

	@Test
	void logsAndSkipsBadFunctionContributions() {
		// The elements lack class, lack priority, have a priority of "x" together with a pattern
		// "(" that will not compile, and are of an unknown kind. That gives five messages from
		// four elements, and none of them is added.
		extend(ID_POINT, "<function priority='1' nsURI='.*'/><function class='TitleId' nsURI='.*'/>"
				+ "<function class='TitleId' priority='x' nsURI='('/><other/>");
		new IdFunctionRegistry(registry);
		assertEquals(List.of(DefaultIDFunction.class), functions(null));
		String prefix = "Status ERROR: test.c1 code=0 net.dalvavo.emf.compare.idFunction, element ";
		assertEquals(prefix + "function: missing attribute class\n" + prefix + "function: missing attribute priority\n" + prefix
				+ "function: For input string: \"x\"\n" + prefix + "function: Unclosed group near index 1\n(\n" + prefix
				+ "other: Unexpected element\n", err.toString());
	}

	@Test
	void contributedMergersLandInRegistryWithRanking() {
		// The third element has no ranking; it is logged and skipped, leaving one M1 and one M2.
		extend(RCP + ".merger", "<merger class='M1' ranking='10'/><merger class='M2' ranking='20'/><merger class='M1'/>");
		new MergerExtensionListener(log, CompareBuilder.mergerRegistry).readRegistry(registry);
		Diff diff = CompareFactory.eINSTANCE.createAttributeChange();
		assertEquals(List.of("M1 10", "M2 20"), CompareBuilder.mergerRegistry.getMergers(diff).stream()
				.map(merger -> merger.getClass().getSimpleName() + " " + merger.getRanking()).toList());
		assertEquals(M2.class, CompareBuilder.mergerRegistry.getHighestRankingMerger(diff).getClass());
		// The merger problem goes to the ILog stub, not to System.err.
		assertEquals(List.of("4 test.c1: Invalid <merger> in org.eclipse.emf.compare.rcp.merger: missing attribute 'ranking'"), logged);
	}

	@Test
	void contributedPostProcessorsRunInOrdinalOrder() {
		extend(RCP + ".postProcessor", "<processor class='P1' ordinal='30'><nsURI value='http://test/.*'/></processor>"
				+ "<processor class='P2' ordinal='10'><nsURI value='http://test/lib'/></processor>"
				+ "<processor class='P3' ordinal='20'><nsURI value='.*'/></processor>"
				+ "<processor class='P4' ordinal='0'><nsURI value='http://other'/><resourceURI value='.*\\.lib'/></processor>");
		new PostProcessorRegistryListener(log, CompareBuilder.postProcessorItems).readRegistry(registry);
		// Descriptors are sorted by ascending ordinal, and a missing resourceURI shows as null.
		assertEquals(List.of("P4 0 http://other .*\\.lib", "P2 10 http://test/lib null", "P3 20 .* null", "P1 30 http://test/.* null"),
				CompareBuilder.postProcessorRegistry.getDescriptors().stream().map(d -> d.getPostProcessor().getClass()
						.getSimpleName() + " " + d.getOrdinal() + " " + d.getNsURI() + " " + d.getResourceURI()).toList());
		new CompareBuilder().configureMatchEngine().build()
				.compare(new DefaultComparisonScope(m.library("a", m.book("b", "t")), m.library("a"), null));
		// P4, whose nsURI does not match the test package, does not run. The others run in ordinal
		// order.
		assertEquals(List.of("P2", "P3", "P1"), RUNS);
		assertEquals(List.of(), logged);
	}
}
