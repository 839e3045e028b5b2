package app.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.compare.AttributeChange;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.scope.DefaultComparisonScope;
import org.eclipse.emf.ecore.EObject;
import org.junit.jupiter.api.Test;

/**
 * Job 1: comparing two models through {@link CompareBuilder}.
 */
class CompareModelsTest {

	@Test
	void comparesTwoModelsMatchedById() {
		TestModels m = new TestModels();
		EObject left = m.library("lib", m.book("b1", "Dune"), m.book("b2", "Emma"));
		EObject right = m.library("lib", m.book("b1", "Dune Messiah"), m.book("b3", "Ulysses"));

		Comparison comparison = new CompareBuilder().configureMatchEngine().build()
				.compare(new DefaultComparisonScope(left, right, null));

		Match root = comparison.getMatches().getFirst();
		assertSame(left, root.getLeft());
		assertSame(right, root.getRight());
		assertEquals(3, root.getSubmatches().size());
		assertEquals(List.of("ADD LEFT books b2", "CHANGE LEFT title Dune", "DELETE LEFT books b3"),
				comparison.getDifferences().stream().map(CompareModelsTest::describe).sorted().collect(Collectors.toList()));
	}

	static String describe(Diff diff) {
		String text = diff.getKind() + " " + diff.getSource() + " ";
		if (diff instanceof ReferenceChange change) {
			return text + change.getReference().getName() + " " + change.getValue().eGet(change.getValue().eClass().getEIDAttribute());
		}
		AttributeChange change = (AttributeChange) diff;
		return text + change.getAttribute().getName() + " " + change.getValue();
	}
}
