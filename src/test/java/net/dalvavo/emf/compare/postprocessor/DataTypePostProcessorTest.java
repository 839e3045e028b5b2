/*
 * Tests DataTypePostProcessor, which is expected to split a match whose sides are data-type
 * objects from different metamodels, and to gather the differences of one data value into an
 * equivalence. Two packages, a and b, each hold an Amount class that extends DataType from a. A
 * Holder class contains objects of either package through its items reference. compare() registers
 * the processor for package a's namespace, runs a full comparison and always unregisters it. The
 * first two tests compare real models, and the last calls postMatch on matches built by hand.
 */
package net.dalvavo.emf.compare.postprocessor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.compare.CompareBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.dalvavo.emf.common.ecore.DataTypeEObject;

import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.scope.DefaultComparisonScope;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.Test;

/**
 * Job 5: {@link DataTypePostProcessor} splitting matches of data-type objects by metamodel and grouping their
 * differences.
 */
class DataTypePostProcessorTest {
	static final EcoreFactory F = EcoreFactory.eINSTANCE;
	/**
	 * Each package is created in its own resource, whose URI is its nsURI.
	 */
	final EPackage a = pkg("http://test/a"), b = pkg("http://test/b");
	/**
	 * amountA and amountB differ only in their package; this is the cross-metamodel case that the
	 * tests build on.
	 */
	final EClass dataType = cls(a, "DataType"), amountA = cls(a, "Amount", dataType), amountB = cls(b, "Amount", dataType),
			holder = cls(a, "Holder");
	final EReference items = F.createEReference();

	DataTypePostProcessorTest() {
		// Setting the DataTypeEObject marker as the instance class is what makes DataType, and
		// every class with it as a supertype, a data type in these tests.
		dataType.setInstanceClass(DataTypeEObject.class);
		// The order in which attributes are declared sets the positions that obj() uses: id at 0,
		// value at 1 and currency at 2.
		attribute(dataType, "id").setID(true);
		attribute(dataType, "value");
		attribute(dataType, "currency");
		attribute(holder, "id").setID(true);
		items.setName("items");
		items.setEType(EcorePackage.Literals.EOBJECT);
		items.setContainment(true);
		// The type is EObject and the bound is unbounded, so a holder can contain any number of
		// objects from package a or b.
		items.setUpperBound(-1);
		holder.getEStructuralFeatures().add(items);
	}

	static EPackage pkg(String nsURI) {
		EPackage result = F.createEPackage();
		result.setNsURI(nsURI);
		new ResourceImpl(URI.createURI(nsURI)).getContents().add(result);
		return result;
	}

	static EClass cls(EPackage p, String name, EClass... supertypes) {
		EClass result = F.createEClass();
		result.setName(name);
		result.getESuperTypes().addAll(List.of(supertypes));
		p.getEClassifiers().add(result);
		return result;
	}

	static EAttribute attribute(EClass owner, String name) {
		EAttribute result = F.createEAttribute();
		result.setName(name);
		result.setEType(EcorePackage.Literals.ESTRING);
		owner.getEStructuralFeatures().add(result);
		return result;
	}

	/**
	 * Values are set by position over getEAllAttributes. For example, obj(amountA, "a2", "3",
	 * "GBP") sets id a2, value 3 and currency GBP. Missing values stay unset, and passing more
	 * values than there are attributes throws IndexOutOfBoundsException.
	 */
	EObject obj(EClass c, Object... values) {
		EObject result = EcoreUtil.create(c);
		for (int i = 0; i < values.length; i++) {
			result.eSet(c.getEAllAttributes().get(i), values[i]);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	EObject holder(EObject... contents) {
		// Every holder gets id h, so the root holders on all sides carry the same ID.
		EObject result = obj(holder, "h");
		((EList<EObject>) result.eGet(items)).addAll(List.of(contents));
		return result;
	}

	static List<EObject> sides(Match match) {
		// Arrays.asList is used because List.of rejects the null sides of unmatched or two-way
		// matches.
		return Arrays.asList(match.getLeft(), match.getRight(), match.getOrigin());
	}

	@Test
	void splitsMatchesAcrossMetamodelsAndGroupsDataTypeDifferences() {
		// All three a1 objects share an id, but the left one is an amountB. The a2 objects are
		// amountA on every side and differ in value and currency: left 3 GBP, right 2 USD, origin
		// 1 EUR.
		EObject leftA1 = obj(amountB, "a1"), rightA1 = obj(amountA, "a1"), originA1 = obj(amountA, "a1");
		Comparison comparison = compare(holder(leftA1, obj(amountA, "a2", "3", "GBP")), holder(rightA1, obj(amountA, "a2", "2", "USD")),
				holder(originA1, obj(amountA, "a2", "1", "EUR")));
		List<Match> matches = comparison.getMatches().getFirst().getSubmatches();
		// The a1 match keeps right and origin and loses its left to a match of its own, which
		// brings the submatches to three together with a2.
		assertEquals(Arrays.asList(null, rightA1, originA1), sides(matches.get(0)));
		assertEquals(Arrays.asList(leftA1, null, null), sides(matches.get(1)));
		assertEquals(3, matches.size());
		// Each side's a2 changes form one equivalence per side, in the order LEFT then RIGHT.
		assertEquals(List.of(List.of("LEFT 3", "LEFT GBP"), List.of("RIGHT 2", "RIGHT USD")), comparison.getEquivalences().stream()
				.map(e -> e.getDifferences().stream().map(d -> d.getSource() + " " + ((AttributeChange) d).getValue()).toList()).toList());
	}

	static Comparison compare(EObject left, EObject right, EObject origin) {
		// Registered only for package a's namespace; the finally block clears the static registry
		// even when compare throws.
		CompareBuilder.registerPostProcessor(new DataTypePostProcessor(), Pattern.compile("http://test/a"), null, 10);
		try {
			return new CompareBuilder().configureMatchEngine().build().compare(new DefaultComparisonScope(left, right, origin));
		} finally {
			CompareBuilder.postProcessorRegistry.remove(DataTypePostProcessor.class.getName());
		}
	}

	@Test
	void groupsTheSetReferencesWithoutOppositeOfAnAddedDataValue() {
		// Range is a data type with two single-valued containment references, low and high.
		EClass range = cls(a, "Range", dataType);
		List<EReference> bounds = List.of(F.createEReference(), F.createEReference());
		for (int i = 0; i < 2; i++) {
			bounds.get(i).setName(i == 0 ? "low" : "high");
			bounds.get(i).setEType(EcorePackage.Literals.EOBJECT);
			bounds.get(i).setContainment(true);
			range.getEStructuralFeatures().add(bounds.get(i));
		}
		// The same expectation is checked two-way, with a null origin, and three-way, with an
		// empty origin holder.
		for (boolean threeWay : new boolean[] { false, true }) {
			// A new range is built on each pass, because adding it to a holder takes it into that
			// holder's containment.
			EObject added = obj(range, "r");
			added.eSet(bounds.get(0), obj(amountA, "l", "1"));
			added.eSet(bounds.get(1), obj(amountA, "h", "9"));
			Comparison comparison = compare(holder(added), holder(), threeWay ? holder() : null);
			// The expected single equivalence holds only the low and high additions, not the
			// addition of the range to items.
			assertEquals(List.of(List.of("ADD LEFT low", "ADD LEFT high")), comparison.getEquivalences().stream()
					.map(e -> e.getDifferences().stream().map(d -> d.getKind() + " " + d.getSource() + " " + ((ReferenceChange) d).getReference().getName()).toList()).toList());
		}
	}

	@Test
	void splitsATwoWayMatchWithItsSubmatchesOnlyBetweenDataTypes() {
		Comparison comparison = CompareFactory.eINSTANCE.createComparison();
		// left and right come from different packages, which makes split the only cross-metamodel
		// data-type match.
		EObject left = obj(amountA), right = obj(amountB), x1 = obj(holder), y1 = obj(holder), x2 = obj(holder), y3 = obj(holder);
		Match split = match(left, right), both = match(x1, y1), leftOnly = match(x2, null), rightOnly = match(null, y3),
				notDataType = match(F.createEClass(), obj(holder)), sameMetamodel = match(obj(amountA), obj(dataType));
		split.getSubmatches().addAll(List.of(both, leftOnly, rightOnly));
		comparison.getMatches().addAll(List.of(split, notDataType, sameMetamodel));
		// Expected result: a new match sits right after split. It takes split's left, along with
		// the left side of both as a new clone and leftOnly, while split keeps right, both's right
		// side and rightOnly.
		new DataTypePostProcessor().postMatch(comparison, new BasicMonitor());
		Match added = comparison.getMatches().get(1);
		assertEquals(List.of(split, added, notDataType, sameMetamodel), comparison.getMatches());
		assertEquals(List.of(both, rightOnly), split.getSubmatches());
		Match clone = added.getSubmatches().getFirst();
		assertEquals(List.of(clone, leftOnly), added.getSubmatches());
		assertEquals(List.of(Arrays.asList(null, right, null), Arrays.asList(left, null, null), Arrays.asList(null, y1, null), Arrays.asList(x1, null, null)),
				List.of(sides(split), sides(added), sides(both), sides(clone)));
	}

	/**
	 * Builds a two-way match with no origin.
	 */
	static Match match(EObject left, EObject right) {
		Match result = CompareFactory.eINSTANCE.createMatch();
		result.setLeft(left);
		result.setRight(right);
		return result;
	}
}
