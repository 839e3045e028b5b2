/*
 * Checks the comparison extension package: that it is registered globally, that ExtensionChange
 * and ConsecutiveChange behave as Diffs through an XMI save and reload, and that the switch and
 * adapter factory dispatch on both classes. The first test builds a comparison in memory, saves it
 * to a byte stream and loads it into a fresh resource before checking kinds, causes and
 * containment. The second overrides switch cases and adapter creators in anonymous subclasses and
 * checks which one each object reaches.
 */
package net.dalvavo.emf.compare.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.compare.ExtensionsAdapterFactory;
import app.compare.ExtensionsSwitch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.ComparePackage;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.junit.jupiter.api.Test;

/**
 * Job 12: the comparison extension model, its switch and adapter factory.
 */
class ExtensionsModelTest {
	static final ExtensionsPackage PKG = ExtensionsPackage.eINSTANCE;

	@Test
	void extensionChangesAreDiffsSavedAndReloadedWithTheirCauses() throws Exception {
		assertSame(PKG, EPackage.Registry.INSTANCE.getEPackage(ExtensionsPackage.eNS_URI));
		EReference cause = PKG.getConsecutiveChangeCause();
		// Pins the cause reference to feature ID 13 of ConsecutiveChange's class, and requires
		// ExtensionChange's state feature ID to resolve to Diff's own state attribute.
		assertEquals(13, PKG.getConsecutiveChangeClass().getFeatureID(cause));
		assertSame(ComparePackage.Literals.DIFF__STATE,
				PKG.getExtensionChangeClass().getEStructuralFeature(ExtensionsPackage.EXTENSION_CHANGE__STATE));
		// Both the generic create by class and the typed createConsecutiveChange are covered.
		ExtensionChange extension = (ExtensionChange) ExtensionsFactory.FACTORY.create(PKG.getExtensionChangeClass());
		ConsecutiveChange consecutive = ExtensionsFactory.FACTORY.createConsecutiveChange();
		extension.setKind(DifferenceKind.DELETE);
		consecutive.setKind(DifferenceKind.CHANGE);
		consecutive.getCauses().add(extension);
		Comparison comparison = CompareFactory.eINSTANCE.createComparison();
		Match match = CompareFactory.eINSTANCE.createMatch();
		comparison.getMatches().add(match);
		// Both changes are held by one match, so the cause reference stays inside the saved
		// resource.
		match.getDifferences().addAll(List.of(extension, consecutive));

		Resource saved = new XMIResourceImpl(URI.createURI("c.xmi"));
		saved.getContents().add(comparison);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Saving to a byte array and loading the same bytes under the same URI checks
		// serialization without touching the file system.
		saved.save(out, null);
		Resource loaded = new XMIResourceImpl(URI.createURI("c.xmi"));
		loaded.load(new ByteArrayInputStream(out.toByteArray()), null);

		Match reloaded = ((Comparison) loaded.getContents().getFirst()).getMatches().getFirst();
		List<Diff> diffs = reloaded.getDifferences();
		assertEquals(DifferenceKind.DELETE, ((ExtensionChange) diffs.get(0)).getKind());
		ConsecutiveChange change = (ConsecutiveChange) diffs.get(1);
		assertEquals(DifferenceKind.CHANGE, change.getKind());
		// After reloading, the cause points at the reloaded extension change, not at the instance
		// built before saving.
		assertEquals(List.of(diffs.get(0)), change.eGet(cause));
		assertSame(reloaded, change.getMatch());

		// eSet with a list replaces all causes, here with the change itself; eUnset then empties
		// the list, so eIsSet reports false.
		change.eSet(cause, List.of(change));
		assertEquals(List.of(change), change.getCauses());
		change.eUnset(cause);
		assertFalse(change.eIsSet(cause));
	}

	@Test
	void switchAndAdapterFactoryDispatchOnBothClasses() {
		ConsecutiveChange consecutive = ExtensionsFactory.FACTORY.createConsecutiveChange();
		ExtensionChange extension = ExtensionsFactory.FACTORY.createExtensionChange();
		Match match = CompareFactory.eINSTANCE.createMatch();
		ExtensionsSwitch<String> names = new ExtensionsSwitch<>() {
			@Override
			public String caseConsecutiveChange(ConsecutiveChange object) {
				return "consecutive";
			}

			@Override
			public String caseExtensionChange(ExtensionChange object) {
				return "extension";
			}

			@Override
			public String defaultCase(EObject object) {
				return "other";
			}
		};
		// Match is not one of the package's classes, so it falls to defaultCase.
		assertEquals(List.of("consecutive", "extension", "other"),
				List.of(names.doSwitch(consecutive), names.doSwitch(extension), names.doSwitch(match)));

		Adapter forExtension = new AdapterImpl();
		Adapter forDiff = new AdapterImpl();
		ExtensionsAdapterFactory factory = new ExtensionsAdapterFactory() {
			@Override
			public Adapter createExtensionChangeAdapter() {
				return forExtension;
			}

			@Override
			public Adapter createDiffAdapter() {
				return forDiff;
			}
		};
		// ConsecutiveChange's own adapter creator is not overridden here, so the factory goes on
		// to its Diff supertype and returns forDiff, while ExtensionChange stops at its own
		// creator.
		assertSame(forDiff, factory.createAdapter(consecutive));
		assertSame(forExtension, factory.createAdapter(extension));
		// isFactoryForType accepts objects of the package's classes, so the compare Match is
		// refused.
		assertTrue(factory.isFactoryForType(consecutive));
		assertFalse(factory.isFactoryForType(match));
	}
}
