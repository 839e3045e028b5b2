/*
 * Tests LoadingComparisonScope, which loads the models of each side through holders, attaches
 * itself to them as an adapter, and unloads and detaches them again. Holder wraps a resource set
 * that loads one XMI file written beforehand into a temporary directory. The tests cover loading
 * through nested DelegatingNotifiers, disposal when the scope is removed from the comparison's
 * adapters, a failed load, and the And/Or filters on resource sets, resource contents and objects.
 * matched reduces a comparison to the sorted IDs of its left-side matches so filter results read
 * as one string.
 */
package app.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 11: loading models around a comparison with {@link LoadingComparisonScope}.
 */
class LoadingComparisonScopeTest {
	final TestModels m = new TestModels();

	@TempDir
	Path dir;

	/** Holds a resource set that loads one XMI file. */
	class Holder extends NotifierHolder<ResourceSet> {
		final URI uri;

		Holder(String name) {
			super(new ResourceSetImpl());
			uri = URI.createFileURI(dir.resolve(name).toString());
			notifier.getPackageRegistry().put(m.pkg.getNsURI(), m.pkg);
		}

		@Override
		public void load(IProgressMonitor monitor) throws Exception {
			// Adds and loads the resource before the holder's own loading runs; a missing file
			// makes load throw.
			notifier.getResources().add(new XMIResourceImpl(uri));
			notifier.getResources().getFirst().load(null);
			super.load(monitor);
		}

		@Override
		public void unload(IProgressMonitor monitor) {
			// Unloads the resources first, then lets the holder do its own unloading.
			notifier.getResources().forEach(Resource::unload);
			super.unload(monitor);
		}

		boolean loaded() {
			return !notifier.getResources().isEmpty() && notifier.getResources().getFirst().isLoaded();
		}
	}

	/**
	 * Saves the root through a separate resource, so the holder's resource set stays empty until
	 * load.
	 */
	Holder holder(String name, EObject root) throws IOException {
		Holder holder = new Holder(name);
		Resource resource = new XMIResourceImpl(holder.uri);
		resource.getContents().add(root);
		resource.save(null);
		return holder;
	}

	static String id(EObject o) {
		return (String) o.eGet(o.eClass().getEIDAttribute());
	}

	@Test
	void loadsComparesAndDisposesWhenRemovedFromTheComparison() throws Exception {
		Holder left = holder("l.xmi", m.library("lib", m.book("b1", "Dune"), m.book("b2", "Emma")));
		Holder right = holder("r.xmi", m.library("lib", m.book("b1", "Dune Messiah")));
		Holder origin = holder("o.xmi", m.library("lib", m.book("b1", "Dune Messiah")));
		// Two wrapping levels around right, to show that the scope reaches the innermost holder.
		DelegatingNotifier<ResourceSet> inner = new DelegatingNotifier<>(right) {};
		DelegatingNotifier<ResourceSet> outer = new DelegatingNotifier<>(inner) {};
		LoadingComparisonScope scope = new LoadingComparisonScope(left, outer, origin);

		scope.load(null);
		// getRoot goes through both wrappers to right. getRight returns right's resource set,
		// while getRightLoadable keeps the outer wrapper.
		assertSame(right, outer.getRoot());
		assertSame(right.getNotifier(), scope.getRight());
		assertSame(outer, scope.getRightLoadable());
		for (Holder holder : List.of(left, right, origin)) {
			assertTrue(holder.loaded());
			assertTrue(holder.eAdapters().contains(scope));
		}

		Comparison comparison = new CompareBuilder().configureMatchEngine().build().compare(scope);
		// Right and origin agree on b1 "Dune Messiah". So the left's addition of b2 and its title
		// change on b1 are the only differences, both from the left.
		assertEquals(List.of("ADD LEFT", "CHANGE LEFT"), comparison.getDifferences().stream()
				.map(d -> d.getKind() + " " + d.getSource()).sorted().collect(Collectors.toList()));

		// Removing the scope as an adapter of the comparison triggers the unloading and detaching
		// checked below.
		comparison.eAdapters().remove(scope);
		assertNull(scope.getLeft());
		assertNull(scope.getRightLoadable());
		assertNull(scope.getOrigin());
		for (Holder holder : List.of(left, right, origin)) {
			assertFalse(holder.loaded());
			assertFalse(holder.eAdapters().contains(scope));
		}
	}

	@Test
	void unloadDetachesAndAFailedLoadStopsAtItsSide() throws Exception {
		Holder left = holder("l.xmi", m.library("lib"));
		Holder right = holder("r.xmi", m.library("lib"));
		LoadingComparisonScope scope = new LoadingComparisonScope(left, right, null);
		scope.load(null);
		scope.unload(null);
		for (Holder holder : List.of(left, right)) {
			assertFalse(holder.loaded());
			assertTrue(holder.eAdapters().isEmpty());
		}

		// The left file is missing, so loading fails on the left. The scope stays attached to the
		// failed holder, and the right side is neither loaded nor attached.
		Holder missing = new Holder("missing.xmi");
		Holder other = holder("other.xmi", m.library("lib"));
		LoadingComparisonScope failing = new LoadingComparisonScope(missing, other, null);
		assertThrows(IOException.class, () -> failing.load(null));
		assertEquals(List.of(failing), missing.eAdapters());
		assertFalse(other.loaded());
		assertTrue(other.eAdapters().isEmpty());
	}

	/**
	 * Two in-memory resources, "a" and "b", each holding a library of that name with books 1 and
	 * 2.
	 */
	ResourceSet resources() {
		ResourceSet set = new ResourceSetImpl();
		for (String name : new String[] { "a", "b" }) {
			Resource resource = new XMIResourceImpl(URI.createURI(name));
			resource.getContents().add(library(name));
			set.getResources().add(resource);
		}
		return set;
	}

	EObject library(String name) {
		return m.library(name, m.book(name + "1", "x"), m.book(name + "2", "y"));
	}

	/**
	 * Every match is expected to have a left object with an ID.
	 */
	static String matched(LoadingComparisonScope scope) {
		Comparison comparison = new CompareBuilder().configureMatchEngine().build().compare(scope);
		Set<String> ids = new TreeSet<>();
		comparison.eAllContents().forEachRemaining(o -> {
			if (o instanceof Match match) {
				ids.add(id(match.getLeft()));
			}
		});
		return String.join(",", ids);
	}

	@Test
	void contentFiltersAreCombinedAndRestrictWhatIsMatched() {
		LoadingComparisonScope sets = new LoadingComparisonScope(new NotifierHolder<>(resources()),
				new NotifierHolder<>(resources()), null);
		// Resource set filters combine as (not b and not a) or b, so only resource b and its
		// contents are matched.
		sets.addResourceSetFilterAnd(r -> !r.getURI().toString().equals("b"));
		sets.addResourceSetFilterAnd(r -> !r.getURI().toString().equals("a"));
		sets.addResourceSetFilterOr(r -> r.getURI().toString().equals("b"));
		assertEquals("b,b1,b2", matched(sets));

		LoadingComparisonScope contents = new LoadingComparisonScope(new NotifierHolder<>(resources()),
				new NotifierHolder<>(resources()), null);
		// Content filters combine as (not ending in 1 and not b2) or ending in 1. Only b2 fails,
		// giving a, a1, a2, b and b1.
		contents.addResourceFilterAnd(o -> !id(o).endsWith("1"));
		contents.addResourceFilterAnd(o -> !id(o).equals("b2"));
		contents.addResourceFilterOr(o -> id(o).endsWith("1"));
		assertEquals("a,a1,a2,b,b1", matched(contents));

		LoadingComparisonScope objects = new LoadingComparisonScope(new NotifierHolder<>(library("b")),
				new NotifierHolder<>(library("b")), null);
		// The same object filters on library b alone leave out only b2.
		objects.addEObjectFilterAnd(o -> !id(o).endsWith("1"));
		objects.addEObjectFilterAnd(o -> !id(o).equals("b2"));
		objects.addEObjectFilterOr(o -> id(o).endsWith("1"));
		assertEquals("b,b1", matched(objects));
	}

	@Test
	void aChildLeftOutOfTheScopeGivesNoDifference() {
		LoadingComparisonScope scope = new LoadingComparisonScope(new NotifierHolder<>(library("b")),
				new NotifierHolder<>(library("b")), null);
		// b2 stays contained in library b on both sides, but the filter hides it, and the
		// comparison must not report it as a difference.
		scope.addEObjectFilterAnd(o -> !id(o).equals("b2"));
		assertEquals(List.of(), new CompareBuilder().configureMatchEngine().build().compare(scope).getDifferences());
	}
}
