/*
 * Tests that ExtensionPostProcessor turns changes in ExtraInfo objects, including their
 * synchronizations and references, into ExtensionChange differences on the match of the annotated
 * class. model() builds the left, right and origin XMI resources, giving the corresponding objects
 * the same XMI IDs on every side. The test registers the processor for the project namespace, runs
 * a three-way comparison and checks car's differences through describe(), which prints each
 * ExtensionChange together with the differences that refine it.
 */
package net.dalvavo.emf.compare.postprocessor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.compare.CompareBuilder;

import java.util.List;
import java.util.regex.Pattern;

import net.dalvavo.emf.compare.extensions.ExtensionChange;
import net.dalvavo.model.extension.ExtensionPackage;
import net.dalvavo.project.ProjectPackage;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.scope.DefaultComparisonScope;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.junit.jupiter.api.Test;

/**
 * Job 5: {@link ExtensionPostProcessor} on the vendor's extension and project models.
 */
class ExtensionPostProcessorTest {
	static final EcoreFactory F = EcoreFactory.eINSTANCE;
	/**
	 * The class of Synchronization objects, reached as the type of ExtraInfo's synchronization
	 * reference.
	 */
	static final EClass SYNCHRONIZATION = ExtensionPackage.Literals.SYNCHRONIZATION.getEReferenceType();
	static final EStructuralFeature DEFINITION = ExtensionPackage.Literals.EXTRA_INFO.getEStructuralFeature("definition"),
			PARENT = SYNCHRONIZATION.getEStructuralFeature("parent");

	/**
	 * create() writes IDs into whichever resource model() created last, so model() must assign
	 * this field before any call to create.
	 */
	XMIResourceImpl resource;

	<T extends EObject> T create(T object, String id) {
		// The ID is stored in the resource before the object is contained, so calls to create can
		// come before the object is added.
		resource.setID(object, id);
		return object;
	}

	@SuppressWarnings("unchecked")
	static void add(EObject o, EStructuralFeature f, EObject... values) {
		((EList<EObject>) o.eGet(f)).addAll(List.of(values));
	}

	/**
	 * An Ecore class "Car" annotated with an ExtraInfo; left changes its definition, adds a synchronization (itself
	 * synchronized with s0), references Door instead of Wheel and lists them in the project; right sets s0's parent.
	 */
	Resource model(String side) {
		// Each call replaces the field with a new resource, so earlier resources keep their own
		// IDs.
		resource = new XMIResourceImpl(URI.createURI(side + ".xmi"));
		EPackage pkg = create(F.createEPackage(), "p");
		EClass car = create(F.createEClass(), "car"), door = create(F.createEClass(), "door"), wheel = create(F.createEClass(), "wheel");
		pkg.getEClassifiers().addAll(List.of(car, door, wheel));
		EAnnotation annotation = create(F.createEAnnotation(), "annotation");
		car.getEAnnotations().add(annotation);
		EObject info = create(EcoreUtil.create(ExtensionPackage.Literals.EXTRA_INFO), "info"),
				s0 = create(EcoreUtil.create(SYNCHRONIZATION), "s0"), sp = create(EcoreUtil.create(SYNCHRONIZATION), "sp"),
				project = create(EcoreUtil.create(ProjectPackage.Literals.PROJECT), "project");
		annotation.getContents().add(info);
		add(info, ExtensionPackage.Literals.SYNCHRONIZATION, s0, sp);
		// Only the left side changes the definition, from a to b.
		info.eSet(DEFINITION, side.equals("left") ? "b" : "a");
		// The left side references door where right and origin reference wheel, which yields one
		// addition and one deletion on the left.
		add(info, ExtensionPackage.Literals.EXTENSION_REFERENCE, side.equals("left") ? door : wheel);
		if (side.equals("left")) {
			EObject s1 = create(EcoreUtil.create(SYNCHRONIZATION), "s1");
			add(info, ExtensionPackage.Literals.SYNCHRONIZATION, s1);
			// s1 exists only on the left, so setting its parent is part of that addition.
			s1.eSet(PARENT, s0);
			add(project, ProjectPackage.Literals.EXTENSION_DIFF_FEATURE, info);
			// Only the left project lists these objects, and the test expects this to produce no
			// differences.
			add(project, ProjectPackage.Literals.SYNCHRONIZATION_DIFF_FEATURE, s1);
		} else if (side.equals("right")) {
			// The origin side takes neither branch, so s0 has no parent there and only right
			// changes it.
			s0.eSet(PARENT, sp);
		}
		resource.getContents().addAll(List.of(pkg, project));
		return resource;
	}

	static String describe(Diff d) {
		if (d instanceof ExtensionChange) {
			// For an ExtensionChange, prints its kind, its source and the recursive descriptions
			// of the differences that refine it.
			return d.getKind() + " " + d.getSource() + " " + d.getRefinedBy().stream().map(ExtensionPostProcessorTest::describe).toList();
		}
		// Any difference that is not a ReferenceChange is assumed to be an AttributeChange;
		// another kind would fail the cast.
		return d.getKind() + " " + (d instanceof ReferenceChange r ? r.getReference() : ((AttributeChange) d).getAttribute()).getName();
	}

	@Test
	void createsExtensionChangesUnderTheOwnersMatch() {
		// The left resource is kept so the test can look up its objects by ID with getEObject.
		Resource left = model("left");
		Comparison comparison;
		CompareBuilder.registerPostProcessor(new ExtensionPostProcessor(), Pattern.compile(ProjectPackage.eNS_URI), null, 10);
		try {
			comparison = new CompareBuilder().configureMatchEngine().build().compare(new DefaultComparisonScope(left, model("right"), model("origin")));
		} finally {
			CompareBuilder.postProcessorRegistry.remove(ExtensionPostProcessor.class.getName());
		}
		assertEquals(List.of("CHANGE LEFT [CHANGE definition]", "CHANGE LEFT [ADD synchronization, CHANGE parent]",
				"ADD LEFT [ADD extensionReference]", "DELETE LEFT [DELETE extensionReference]", "CHANGE RIGHT [CHANGE parent]"),
				comparison.getMatch(left.getEObject("car")).getDifferences().stream().map(ExtensionPostProcessorTest::describe).toList());
		// the project's extension features give no differences
		assertEquals(List.of(), comparison.getMatch(left.getEObject("project")).getDifferences());
		// Six plain differences (definition, synchronization, two parent changes and two
		// extensionReference changes) plus the five extension changes give 11.
		assertEquals(11, comparison.getDifferences().size());
	}
}
