/*
 * Runs a two-way comparison of two XMI library models found in the folder given as the first
 * argument. It prints each difference, merges the deletions into the right model through a job,
 * and prints the right model's remaining books. It then prints a graph of the differences left
 * unresolved. The metamodel is loaded and registered first so that both instance files can be
 * read. All post-processors and mergers are registered with the static CompareBuilder before a
 * comparison is built from it.
 */
package app.compare.example;

import app.compare.CompareBuilder;
import app.compare.DeleteConflictMerger;
import app.compare.DiffGraph;
import app.compare.DotGraphWriter;
import app.compare.ExtensionChangeMerger;
import app.compare.ExtensionReferenceMerger;
import app.compare.MergeJob;
import app.compare.ProjectResourceAttachmentMerger;

import java.util.List;
import java.util.regex.Pattern;

import net.dalvavo.emf.compare.postprocessor.CMOFPostProcessor;
import net.dalvavo.emf.compare.postprocessor.CircularDependencyDetector;
import net.dalvavo.emf.compare.postprocessor.DataTypePostProcessor;
import net.dalvavo.emf.compare.postprocessor.ExtensionPostProcessor;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.DifferenceState;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.merge.AttributeChangeMerger;
import org.eclipse.emf.compare.merge.ConflictMerger;
import org.eclipse.emf.compare.merge.ReferenceChangeMerger;
import org.eclipse.emf.compare.merge.ResourceAttachmentChangeMerger;
import org.eclipse.emf.compare.scope.DefaultComparisonScope;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Compares two library models, merges the deletion of a book from left to right and prints the graph of the rest.
 */
public class CompareExample {

	public static void main(String[] args) throws InterruptedException {
		// Fails with ArrayIndexOutOfBoundsException when no folder argument is given.
		String folder = args[0];
		// The wildcard key maps every file extension, .ecore and .xmi alike, to the XMI factory.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
		EPackage library = (EPackage) load(folder + "/library.ecore").getContents().getFirst();
		// Registering the package under its namespace URI is what lets the XMI files that name it
		// be loaded below, so this step must come before the two loads.
		EPackage.Registry.INSTANCE.put(library.getNsURI(), library);
		ResourceSet left = load(folder + "/left.xmi").getResourceSet();
		ResourceSet right = load(folder + "/right.xmi").getResourceSet();
		// The domain created for the left side is not kept; only the right domain is used, to run
		// the merge.
		TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain(left);
		TransactionalEditingDomain rightDomain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain(right);

		Pattern any = Pattern.compile(".*");
		CompareBuilder.registerPostProcessor(new CMOFPostProcessor(), any, null, 10);
		CompareBuilder.registerPostProcessor(new DataTypePostProcessor(), any, null, 20);
		CompareBuilder.registerPostProcessor(new ExtensionPostProcessor(), any, null, 30);
		CompareBuilder.registerPostProcessor(new CircularDependencyDetector(CompareBuilder.mergerRegistry, false), any, null, 40);
		CompareBuilder.registerMerger(new ReferenceChangeMerger(), 10);
		CompareBuilder.registerMerger(new AttributeChangeMerger(), 10);
		CompareBuilder.registerMerger(new ResourceAttachmentChangeMerger(), 10);
		CompareBuilder.registerMerger(new ConflictMerger(), 100);
		CompareBuilder.registerMerger(new ExtensionChangeMerger(), 20);
		CompareBuilder.registerMerger(new ExtensionReferenceMerger(), 20);
		CompareBuilder.registerMerger(new ProjectResourceAttachmentMerger(), 20);
		CompareBuilder.registerMerger(new DeleteConflictMerger(), 110);

		// A null origin makes the comparison two-way, left against right.
		Comparison comparison = new CompareBuilder().configureMatchEngine().build()
				.compare(new DefaultComparisonScope(left, right, null));
		System.out.println("Differences:");
		for (Diff diff : comparison.getDifferences()) {
			// A reference change prints the reference name and the ID of its value, which is null
			// when the value's class has no ID attribute. Every other diff prints its class name.
			String change = diff instanceof ReferenceChange rc
					? rc.getReference().getName() + " " + EcoreUtil.getID(rc.getValue()) : diff.eClass().getName();
			System.out.println("  " + diff.getKind() + " " + diff.getSource() + " " + change);
		}

		List<Diff> deletions = comparison.getDifferences().stream().filter(d -> d.getKind() == DifferenceKind.DELETE)
				.toList();
		MergeJob job = new MergeJob(rightDomain, deletions, List.of());
		job.schedule();
		// join blocks until the job ends, which is why main declares InterruptedException; the
		// right model is read back only after it.
		job.join();
		System.out.println("Merge left to right: " + job.getResult());
		EObject root = right.getResources().getFirst().getContents().getFirst();
		// Throws if the root's class has no feature named books.
		System.out.println("Right books: " + ((List<?>) root.eGet(root.eClass().getEStructuralFeature("books"))).stream()
				.map(book -> EcoreUtil.getID((EObject) book)).toList());

		// Filtered after the job has finished, so the states read are the ones left by the merge.
		List<Diff> rest = comparison.getDifferences().stream().filter(d -> d.getState() == DifferenceState.UNRESOLVED)
				.toList();
		System.out.println(new DotGraphWriter(new DiffGraph().addAll(rest)));
	}

	/**
	 * Each call loads into a new resource set, so the left and right models never share one;
	 * getResource with true loads the file and throws if loading fails.
	 */
	static Resource load(String path) {
		return new ResourceSetImpl().getResource(URI.createFileURI(path), true);
	}
}
