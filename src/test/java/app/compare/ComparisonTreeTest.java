/*
 * Tests ComparisonAdapterFactory, which shows one side of a comparison of Node trees as a tree of
 * matches with texts, parents, background colours and overlay images. The constructor builds a
 * dynamic Node class whose ID is the first letter of the name, so nodes such as C and Cc pair
 * across sides. Each side has its own reflective adapter factory, and compare can place each root
 * in an editing domain over that factory, which lets tests check which factory serves an item and
 * whether ComparisonUtil finds one.
 */
package app.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.NotificationImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.scope.DefaultComparisonScope;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.emf.edit.provider.IItemColorProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.junit.jupiter.api.Test;

/**
 * Job 10: one side of a comparison shown as a tree through {@link ComparisonAdapterFactory}.
 */
class ComparisonTreeTest {
	final EClass node = TestModels.ECORE.createEClass();
	final EAttribute id = TestModels.attribute(node, "id", true);
	final EAttribute name = TestModels.attribute(node, "name", false);
	final EReference nodes = TestModels.ECORE.createEReference();
	/**
	 * Two separate factories, so adapters made for the shown side and for the other side can be
	 * told apart by their root factory.
	 */
	final Map<ComparisonSource, AdapterFactory> factories = Map.of(ComparisonSource.LEFT, factory(),
			ComparisonSource.RIGHT, factory());

	ComparisonTreeTest() {
		EPackage pkg = TestModels.ECORE.createEPackage();
		pkg.setNsURI("http://test/tree");
		node.setName("Node");
		nodes.setName("nodes");
		nodes.setEType(node);
		nodes.setContainment(true);
		nodes.setUpperBound(-1);
		node.getEStructuralFeatures().add(nodes);
		pkg.getEClassifiers().add(node);
	}

	static ComposedAdapterFactory factory() {
		return new ComposedAdapterFactory(new ReflectiveItemProviderAdapterFactory());
	}

	@SuppressWarnings("unchecked")
	EObject n(String nodeName, EObject... children) {
		EObject result = EcoreUtil.create(node);
		// The ID is only the first letter, so A pairs with A, C with Cc and D with Dd across sides
		// while their names may still differ.
		result.eSet(id, nodeName.substring(0, 1));
		result.eSet(name, nodeName);
		((List<EObject>) result.eGet(nodes)).addAll(List.of(children));
		return result;
	}

	/** Compares the roots, each held by an editing domain over its side's factory unless {@code domains} is off. */
	Comparison compare(EObject left, EObject right, boolean domains) {
		if (domains) {
			for (ComparisonSource side : ComparisonSource.values()) {
				ResourceImpl resource = new ResourceImpl(URI.createURI(side + ".xmi"));
				resource.getContents().add(side == ComparisonSource.LEFT ? left : right);
				// ComparisonUtil.getAdapterFactory reaches this domain, and so its factory,
				// through the resource set of each compared object.
				new AdapterFactoryEditingDomain(factories.get(side), new BasicCommandStack()).getResourceSet()
						.getResources().add(resource);
			}
		}
		return new CompareBuilder().configureMatchEngine().build().compare(new DefaultComparisonScope(left, right, null));
	}

	ComparisonAdapterFactory tree(Comparison comparison, ComparisonSource source) {
		// Both factories are passed, since items present only on the other side are expected to be
		// served by that side's factory.
		return new ComparisonAdapterFactory(factories.get(source), factories, comparison, source);
	}

	static List<String> texts(Object provider, Collection<?> elements) {
		List<String> result = new ArrayList<>();
		elements.forEach(e -> result.add(((IItemLabelProvider) provider).getText(e)));
		return result;
	}

	@Test
	void showsLeftChildrenWithRightOnlyOnesInserted() {
		EObject left = n("Root", n("A"), n("C"), n("B"));
		EObject right = n("Root", n("X"), n("A"), n("Y"), n("C"), n("Z", n("W")));
		Comparison comparison = compare(left, right, true);
		Match root = comparison.getMatches().getFirst();

		ITreeItemContentProvider provider = (ITreeItemContentProvider) tree(comparison, ComparisonSource.LEFT)
				.adapt((Object) root, ITreeItemContentProvider.class);
		List<?> children = new ArrayList<>(provider.getChildren(root));
		// A and C are common; the right-only X, Y and Z take their positions in the right list, 0,
		// 2 and 4, and the left-only B follows them.
		assertEquals(List.of("Node X", "Node A", "Node Y", "Node C", "Node Z", "Node B"), texts(provider, children));
		// the right children come from the right side's factory
		assertEquals(List.of(factories.get(ComparisonSource.RIGHT)), right.eAdapters().stream()
				.map(a -> ((ComposeableAdapterFactory) ((ItemProviderAdapter) a).getAdapterFactory()).getRootAdapterFactory())
				.toList());
		Match z = (Match) children.get(4);
		// W's own children asked for first: W still shows under Z
		provider.getChildren(comparison.getMatch(right.eContents().get(4).eContents().getFirst()));
		assertEquals(List.of("Node W"), texts(provider, provider.getChildren(z)));
		assertEquals("Node Root", ((IItemLabelProvider) provider).getText(root));
		// Parents go up through matches: Z's parent is the root match, W's is Z, and the root has
		// none.
		assertSame(root, provider.getParent(z));
		assertSame(z, provider.getParent(provider.getChildren(z).iterator().next()));
		assertNull(provider.getParent(root));
	}

	@Test
	void reorderedChildrenAppearOnceOnEachSide() {
		Comparison comparison = compare(n("Root", n("A"), n("C")), n("Root", n("C"), n("A"), n("X")), true);
		Match root = comparison.getMatches().getFirst();
		for (ComparisonSource source : ComparisonSource.values()) {
			Object provider = tree(comparison, source).adapt((Object) root, ITreeItemContentProvider.class);
			// Each side keeps its own order of A and C, and the right-only X, last in the right
			// list, comes last once, so a moved child is never listed twice.
			assertEquals(source == ComparisonSource.LEFT ? List.of("Node A", "Node C", "Node X")
					: List.of("Node C", "Node A", "Node X"), texts(provider, ((ITreeItemContentProvider) provider).getChildren(root)));
		}
	}

	@Test
	void backgroundsAndOverlaysFollowTheShownSide() {
		EObject left = n("Root", n("A", n("D")), n("C"), n("B"), n("E"));
		EObject right = n("Root", n("X"), n("A", n("Dd")), n("Cc"), n("E"));
		Comparison comparison = compare(left, right, true);
		List<Match> matches = new ArrayList<>();
		EcoreUtil.<EObject> getAllContents(List.of(left, right), false).forEachRemaining(o -> {
			if (!matches.contains(comparison.getMatch(o)))
				matches.add(comparison.getMatch(o));
		});
		// Root, A, D, C, B, E, X
		URI added = URI.createURI("color://rgb/205/255/216");
		URI removed = URI.createURI("color://rgb/255/220/224");
		URI changed = URI.createURI("color://rgb/219/237/255");
		URI none = URI.createURI("color://rgba/255/255/255/0");
		for (ComparisonSource source : ComparisonSource.values()) {
			// the reflective providers offer no IItemColorProvider of their own: the decorator is reached as a label provider
			Object provider = tree(comparison, source).adapt((Object) matches.getFirst(), IItemLabelProvider.class);
			List<Object> backgrounds = new ArrayList<>();
			matches.forEach(m -> backgrounds.add(((IItemColorProvider) provider).getBackground(m)));
			boolean isLeft = source == ComparisonSource.LEFT;
			// Root and A, above the renamed D, show the changed colour as C does; the left-only B
			// shows as added on the left view and removed on the right, the right-only X the
			// reverse, and the identical E gets the transparent colour.
			assertEquals(List.of(changed, changed, changed, changed, isLeft ? added : removed, none, isLeft ? removed : added),
					backgrounds);
		}
		IItemLabelProvider provider = (IItemLabelProvider) tree(comparison, ComparisonSource.LEFT)
				.adapt((Object) matches.getFirst(), IItemLabelProvider.class);
		EObject b = matches.get(4).getLeft();
		// The plain image from the left factory alone, the base the overlay checks compare
		// against.
		Object plain = ((IItemLabelProvider) factories.get(ComparisonSource.LEFT).adapt(b, IItemLabelProvider.class))
				.getImage(b);
		ComposedImage image = (ComposedImage) provider.getImage(matches.get(4));
		// B's image on the left view stacks the plain image and the added overlay.
		assertEquals(List.of(plain, getClass().getResource("/icons/full/ovr/added.gif")), image.getImages());
		ComposedImage.Size size = new ComposedImage.Size();
		size.width = 16;
		// In an image 16 pixels wide the overlay is drawn from x 8, the right half.
		assertEquals(8, image.getDrawPoints(size).get(1).x);
		// On the left view X carries the removed overlay and A the changed one.
		assertEquals(List.of(getClass().getResource("/icons/full/ovr/removed.gif"),
				getClass().getResource("/icons/full/ovr/changed.gif")),
				List.of(((ComposedImage) provider.getImage(matches.get(6))).getImages().get(1),
						((ComposedImage) provider.getImage(matches.get(1))).getImages().get(1)));
		// E, unchanged, gets the plain Node image with no composition.
		assertEquals(plain, provider.getImage(matches.get(5)));
	}

	@Test
	void changesOfTheComparisonsFactoryReachTheListeners() {
		EObject a = n("A");
		Comparison comparison = compare(n("Root", a), n("Root", n("A")), true);
		// The left objects come first in the matches and sit in the left domain, and the left
		// factory is the one expected to be found.
		assertSame(factories.get(ComparisonSource.LEFT), ComparisonUtil.getAdapterFactory(comparison));
		ComparisonAdapterFactory tree = tree(comparison, ComparisonSource.LEFT);
		List<Notification> received = new ArrayList<>();
		tree.addListener(received::add);
		// Once a match of a is adapted, renaming a reaches the listener once, with a as notifier.
		tree.adapt((Object) comparison.getMatch(a), IItemLabelProvider.class);
		a.eSet(name, "A2");
		assertEquals(List.of(a), received.stream().map(Notification::getNotifier).toList());
		// After dispose the next rename reaches no listener, so the count stays at one.
		tree.dispose();
		a.eSet(name, "A3");
		assertEquals(1, received.size());

		// Without domains no factory is found, and a notification fired on the left factory itself
		// does not reach this tree's listener.
		Comparison detached = compare(n("Root"), n("Root"), false);
		assertNull(ComparisonUtil.getAdapterFactory(detached));
		tree = tree(detached, ComparisonSource.LEFT);
		tree.addListener(received::add);
		((ComposedAdapterFactory) factories.get(ComparisonSource.LEFT))
				.fireNotifyChanged(new NotificationImpl(Notification.SET, null, null));
		assertEquals(1, received.size());
	}
}
