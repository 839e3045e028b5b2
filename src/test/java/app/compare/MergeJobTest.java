/*
 * Exercises MergeJob and the project's mergers on small models built from a dynamic Node metaclass
 * whose ID attribute lets nodes be matched by id. Each test builds resources with resource() and
 * node() and compares them through CompareBuilder. It picks differences with diffs() and merges
 * them either in a scheduled MergeJob via run() or directly with a BatchMerger via
 * mergeLeftToRight(). The mergers go into the static CompareBuilder registry before each test and
 * are removed after it. Results are checked through the job status, diff states, the ids() of
 * children and the editing domain's undo stack.
 */
package app.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.dalvavo.model.extension.ExtensionPackage;
import net.dalvavo.project.ProjectPackage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.ProgressProvider;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.BasicMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.ConflictKind;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.DifferenceState;
import org.eclipse.emf.compare.merge.AbstractMerger;
import org.eclipse.emf.compare.merge.AttributeChangeMerger;
import org.eclipse.emf.compare.merge.BatchMerger;
import org.eclipse.emf.compare.merge.ConflictMerger;
import org.eclipse.emf.compare.merge.IMerger;
import org.eclipse.emf.compare.merge.ReferenceChangeMerger;
import org.eclipse.emf.compare.merge.ResourceAttachmentChangeMerger;
import org.eclipse.emf.compare.scope.DefaultComparisonScope;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.InternalEList;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 7: merging differences with {@link MergeJob} and the project's mergers registered in
 * {@link CompareBuilder#mergerRegistry}.
 */
@Timeout(60)
@SuppressWarnings("unchecked")
class MergeJobTest {
	/**
	 * Node has a string id marked as ID, a string name, many string tags, a containment list kids
	 * of Node and a list refs to any EObject, all wired once in the static block below.
	 */
	static final EClass NODE = EcoreFactory.eINSTANCE.createEClass();
	static final EAttribute ID = EcoreFactory.eINSTANCE.createEAttribute(), NAME = EcoreFactory.eINSTANCE.createEAttribute(),
			TAGS = EcoreFactory.eINSTANCE.createEAttribute();
	static final EReference KIDS = EcoreFactory.eINSTANCE.createEReference(), REFS = EcoreFactory.eINSTANCE.createEReference();
	static {
		NODE.setName("Node");
		ID.setName("id");
		ID.setID(true);
		NAME.setName("name");
		TAGS.setName("tags");
		// An upper bound of -1 makes tags many-valued, so its value is a list, which the casts to
		// List<String> in the tests rely on.
		TAGS.setUpperBound(-1);
		for (EAttribute a : List.of(ID, NAME, TAGS)) {
			a.setEType(EcorePackage.Literals.ESTRING);
		}
		KIDS.setName("kids");
		KIDS.setEType(NODE);
		KIDS.setContainment(true);
		REFS.setName("refs");
		REFS.setEType(EcorePackage.Literals.EOBJECT);
		for (EReference r : List.of(KIDS, REFS)) {
			r.setUpperBound(-1);
		}
		// The features must belong to NODE before node() and proxy() call EcoreUtil.create(NODE).
		NODE.getEStructuralFeatures().addAll(List.of(ID, NAME, TAGS, KIDS, REFS));
		EPackage pkg = EcoreFactory.eINSTANCE.createEPackage();
		pkg.setNsURI("http://test/merge");
		pkg.getEClassifiers().add(NODE);
	}

	/**
	 * Order matters: each merger is paired by index with the rank array in register(), and its
	 * class name is the key unregister() removes.
	 */
	final List<IMerger> mergers = List.of(new ReferenceChangeMerger(), new ResourceAttachmentChangeMerger(),
			new ConflictMerger(), new ExtensionChangeMerger(), new ExtensionReferenceMerger(),
			new ProjectResourceAttachmentMerger(), new DeleteConflictMerger(), new AttributeChangeMerger());

	@TempDir
	Path dir;

	@BeforeEach
	void register() {
		// Ranks by index: ReferenceChangeMerger 10, ResourceAttachmentChangeMerger 10,
		// ConflictMerger 100, ExtensionChangeMerger, ExtensionReferenceMerger and
		// ProjectResourceAttachmentMerger 20 each, DeleteConflictMerger 110, AttributeChangeMerger
		// 10; the array must follow any change to the list.
		int[] ranks = { 10, 10, 100, 20, 20, 20, 110, 10 };
		for (int i = 0; i < ranks.length; i++) {
			CompareBuilder.registerMerger(mergers.get(i), ranks[i]);
		}
	}

	@AfterEach
	void unregister() {
		// The registry is static, so without this removal the registrations of one test would
		// carry over into the next.
		mergers.forEach(m -> CompareBuilder.mergerRegistry.remove(m.getClass().getName()));
	}

	/** A resource set that gives its editing domain, as EMF's lookup of a set's domain needs. */
	static class DomainSet extends ResourceSetImpl implements IEditingDomainProvider {
		/**
		 * The domain is created on this very set, and the tests pass it to MergeJob so that undo
		 * can be checked on its command stack.
		 */
		final TransactionalEditingDomain domain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain(this);

		@Override
		public EditingDomain getEditingDomain() {
			return domain;
		}
	}

	@Test
	void mergesBothWaysAsOneUndoableCommand() throws Exception {
		// The proxy is a Node whose URI points at EString in the Ecore package, which is why the
		// later basicGet check expects EcorePackage.Literals.ESTRING in its place.
		EObject proxy = proxy(EcorePackage.eNS_URI + "#//EString"), a = node("a"), left = node("r", a, node("b2"));
		// the first reference is recorded before the proxy is added: the proxy stays one until post-processed
		((List<EObject>) left.eGet(REFS)).addAll(List.of(a, proxy));
		// Right's kids are a and b3 against left's a and b2, while other, in a second resource of
		// the same right set, already holds a node with id b2, so copying b2 to the right
		// duplicates an id in that set.
		EObject rightA = node("a"), right = node("r", rightA, node("b3")), other = node("x", node("b2"));
		// renamed on the left (merged to the right); a tag deleted on the left before "s" (restored there)
		left.eSet(NAME, "Corner");
		right.eSet(NAME, "Kiosk");
		((List<String>) a.eGet(TAGS)).add("s");
		((List<String>) rightA.eGet(TAGS)).addAll(List.of("t", "s"));
		DomainSet rightSet = new DomainSet();
		Resource leftRes = resource(new ResourceSetImpl(), "l.xmi", left), rightRes = resource(rightSet, "r.xmi", right);
		resource(rightSet, "x.xmi", other);
		Comparison comparison = compare(leftRes, rightRes, null);
		// Worked split for this two-way pair: left-only values are ADD and right-only values
		// DELETE; left-to-right gets ADD kid b2, CHANGE name, ADD ref a and ADD ref proxy (4),
		// right-to-left gets DELETE kid b3 and DELETE tag t (2).
		List<Diff> l2r = diffs(comparison, d -> d.getKind() != DifferenceKind.DELETE);
		List<Diff> r2l = diffs(comparison, d -> d.getKind() == DifferenceKind.DELETE);
		assertEquals(4, l2r.size());
		assertEquals(2, r2l.size());

		List<String> progress = new ArrayList<>();
		IStatus status;
		// The provider hands each job a monitor that records every task name set on it; it is
		// reset in finally so later jobs get no recording monitor.
		Job.getJobManager().setProgressProvider(new ProgressProvider() {
			@Override
			public IProgressMonitor createMonitor(Job j) {
				return new NullProgressMonitor() {
					@Override
					public void setTaskName(String name) {
						progress.add(name);
					}
				};
			}
		});
		try {
			status = run(rightSet.domain, l2r, r2l);
		} finally {
			Job.getJobManager().setProgressProvider(null);
		}

		assertEquals(IStatus.OK, status.getSeverity());
		// Each left-to-right diff must end MERGED and each right-to-left diff DISCARDED; a diff in
		// any other state would appear in the list.
		assertEquals(List.of(), diffs(comparison,
				d -> d.getState() != (l2r.contains(d) ? DifferenceState.MERGED : DifferenceState.DISCARDED)));
		// Left-to-right runs first, and "1 of 4" counts the four left-to-right diffs; only the
		// first eight names are compared, so any later task names are not checked.
		assertEquals(List.of("Merging left differences to right...", "Analyzing merge dependencies...",
				"Merging differences 1 of 4...", "Invoking post-processors.", "Processing cross domain references...",
				"Collecting affected objects...", "Adjusting for duplicate identifiers...", "Merging right differences to left..."),
				progress.subList(0, 8));
		// No diff may still carry an adapter once the job is done.
		assertEquals(List.of(), diffs(comparison, d -> !d.eAdapters().isEmpty()));
		// Rejecting the right-side deletions copies b3 back to the left after b2 and restores tag
		// t before s.
		assertEquals(List.of("a", "b2", "b3"), ids(left));
		assertEquals(List.of("Corner", List.of("t", "s")), List.of(right.eGet(NAME), a.eGet(TAGS)));
		List<String> rightIds = ids(right);
		// Right keeps a first and b3 last, with the merged child between them.
		assertEquals(List.of("a", "b3"), List.of(rightIds.get(0), rightIds.get(2)));
		// The merged child got a new id, checked as an underscore followed by 22 word or dash
		// characters, because other already holds b2 in the same set.
		assertTrue(rightIds.get(1).matches("_[\\w-]{22}"), rightIds.get(1));
		assertEquals(List.of("b2"), ids(other));
		// basicGet reads without resolving, so this shows the stored second reference is the
		// EString classifier itself rather than the Node proxy.
		assertSame(EcorePackage.Literals.ESTRING, ((InternalEList<?>) right.eGet(REFS)).basicGet(1));

		// One undo brings back the right side's kids, refs and name, and then nothing is left to
		// undo, so the whole left-to-right merge was one command.
		rightSet.domain.getCommandStack().undo();
		assertEquals(List.of("a", "b3"), ids(right));
		assertEquals(List.of(), right.eGet(REFS));
		assertEquals("Kiosk", right.eGet(NAME));
		assertFalse(rightSet.domain.getCommandStack().canUndo());

		// a left proxy rejected after the value before it: the recorder has resolved it in the list
		DomainSet leftSet = new DomainSet();
		// self refers to itself and to the proxy while the right node has no refs, so both values
		// are left-only ADD diffs, and passing all diffs right-to-left removes both from the left.
		EObject self = node("r");
		((List<EObject>) self.eGet(REFS)).addAll(List.of(self, proxy));
		comparison = compare(resource(leftSet, "l.xmi", self), resource(new ResourceSetImpl(), "r.xmi", node("r")), null);
		assertEquals(IStatus.OK, run(leftSet.domain, List.of(), comparison.getDifferences()).getSeverity());
		assertEquals(List.of(), self.eGet(REFS));
	}

	@Test
	void failingMergeGivesErrorStatusAndIsRolledBack() throws Exception {
		// Left has kids a and b2 and right has a and b3, giving ADD b2 and DELETE b3.
		EObject right = node("r", node("a"), node("b3"));
		DomainSet rightSet = new DomainSet();
		Comparison comparison = compare(resource(new ResourceSetImpl(), "l.xmi", node("r", node("a"), node("b2"))),
				resource(rightSet, "r.xmi", right), null);
		// Ranked 200, above every rank set in register(), and claiming only DELETE diffs, so the
		// deletion of b3 reaches this merger and throws.
		IMerger failing = new AbstractMerger() {
			@Override
			public boolean isMergerFor(Diff diff) {
				return diff.getKind() == DifferenceKind.DELETE;
			}

			@Override
			protected void accept(Diff diff, boolean rightToLeft) {
				throw new IllegalStateException("boom");
			}
		};
		CompareBuilder.registerMerger(failing, 200);
		IStatus status;
		try {
			// the addition is merged before the failing deletion
			status = run(rightSet.domain,
					comparison.getDifferences().stream().sorted(Comparator.comparing(Diff::getKind)).toList(), List.of());
		} finally {
			// Removed by class name even on failure, so the anonymous merger stays out of the
			// other tests.
			CompareBuilder.mergerRegistry.remove(failing.getClass().getName());
		}
		// The exception comes back as an ERROR status from the job, not as a thrown exception, its
		// message built from the exception's class and message.
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals("net.dalvavo.emf.compare", status.getPlugin());
		assertEquals("Unexpected error: java.lang.IllegalStateException: boom", status.getMessage());
		// The addition of b2, merged before the failure, is rolled back too, and nothing is left
		// on the undo stack.
		assertEquals(List.of("a", "b3"), ids(right));
		assertFalse(rightSet.domain.getCommandStack().canUndo());
	}

	@Test
	void duplicateIdFixGoesThroughTheTargetDomain() throws Exception {
		// Right starts empty while x.xmi in the same set holds b2, so merging left's only child b2
		// adds a duplicate id.
		EObject right = node("r");
		DomainSet rightSet = new DomainSet();
		Resource rightRes = resource(rightSet, "r.xmi", right);
		resource(rightSet, "x.xmi", node("x", node("b2")));
		Comparison comparison = compare(resource(new ResourceSetImpl(), "l.xmi", node("r", node("b2"))), rightRes, null);
		// With r.xmi marked read-only in the domain, the merge is still expected to succeed and
		// the added child to keep id b2.
		rightSet.domain.setResourceToReadOnlyMap(new HashMap<>(Map.of(rightRes, true)));
		assertEquals(IStatus.OK, run(rightSet.domain, comparison.getDifferences(), List.of()).getSeverity());
		assertEquals(List.of("b2"), ids(right));
	}

	@Test
	void extensionReferenceMergerAddsOnlyMatchedValuesAndUnresolvableProxies() throws Exception {
		// lost points into a file that does not exist, while found.xmi is created empty on disk
		// before its proxy is made; y is a node outside any resource.
		EObject n = node("n"), rightN = node("n"), lost = proxy(dir.resolve("lost.xmi").toUri() + "#q");
		EObject leftInfo = info(n, node("y"), lost, proxy(Files.createFile(dir.resolve("found.xmi")).toUri() + "#q"));
		EObject rightInfo = info();
		Resource left = resource(new ResourceSetImpl(), "l.xmi", leftInfo, n);
		Resource right = resource(new ResourceSetImpl(), "r.xmi", rightInfo, rightN);
		((XMLResource) left).setID(leftInfo, "i");
		((XMLResource) right).setID(rightInfo, "i");
		mergeLeftToRight(compare(left, right, null).getDifferences());
		// Only n, replaced by its match rightN, and the proxy into the missing file are copied; y
		// has no match, and the proxy into the existing file is left out.
		assertEquals(List.of(rightN, lost), rightInfo.eGet(ExtensionPackage.Literals.EXTENSION_REFERENCE));
	}

	@Test
	void deleteConflictMergerMovesTheOtherSidesElementsBeforeTheDelete() {
		// Against the origin [A, B[x]], the right moves x from B into A while the left deletes A
		// and keeps x under B, so the deletion of A conflicts with the move into it.
		EObject right = node("r", node("A", node("x")), node("B"));
		Comparison comparison = compare(node("r", node("B", node("x"))), right, node("r", node("A"), node("B", node("x"))));
		Diff delete = diffs(comparison, d -> d.getKind() == DifferenceKind.DELETE).getFirst();
		Diff move = diffs(comparison, d -> d.getKind() == DifferenceKind.MOVE).getFirst();
		assertEquals(ConflictKind.REAL, delete.getConflict().getKind());
		assertSame(delete.getConflict(), move.getConflict());
		// Merging only the delete takes A out of the right and puts x back under B, so x is not
		// lost with A and the move ends DISCARDED.
		mergeLeftToRight(List.of(delete));
		assertEquals(List.of("B"), ids(right));
		assertEquals(List.of("x"), ids(((List<EObject>) right.eGet(KIDS)).getFirst()));
		assertEquals(List.of(DifferenceState.MERGED, DifferenceState.DISCARDED), List.of(delete.getState(), move.getState()));
	}

	@Test
	void projectResourceAttachmentMergerPutsNewRootUnderTargetProjectBaseUri() throws Exception {
		// Both projects and the model get file URIs in the temp dir, the left model sitting in
		// models/ below the left project's folder.
		String base = URI.createFileURI(dir.toString()).toString();
		ResourceSet left = new ResourceSetImpl(), right = new ResourceSetImpl();
		project(left, base + "/l/p/project.xmi");
		project(right, base + "/r/p/project.xmi");
		resource(left, base + "/l/p/models/m.xmi", node("n")).save(null);
		mergeLeftToRight(compare(left, right, null).getDifferences());
		// The new root resource is created beside the right project at the same relative path
		// models/m.xmi, not at the left URI.
		assertEquals(List.of(base + "/r/p/project.xmi", base + "/r/p/models/m.xmi"),
				right.getResources().stream().map(r -> r.getURI().toString()).toList());
		assertEquals("n", right.getResources().get(1).getContents().getFirst().eGet(ID));
	}

	static IStatus run(TransactionalEditingDomain domain, List<Diff> leftToRight, List<Diff> rightToLeft)
			throws InterruptedException {
		// schedule followed by join waits for the job to finish, so getResult returns its final
		// status rather than null.
		MergeJob job = new MergeJob(domain, leftToRight, rightToLeft);
		job.schedule();
		job.join();
		return job.getResult();
	}

	static void mergeLeftToRight(List<Diff> diffs) {
		// The BatchMerger looks up each diff's merger in the shared registry, so the ranks from
		// register() decide which merger runs; no job, domain or command stack is involved.
		new BatchMerger(CompareBuilder.mergerRegistry).copyAllLeftToRight(diffs, new BasicMonitor());
	}

	static EObject proxy(String uri) {
		// The proxy is a Node whatever its URI names, and it stays a proxy until something
		// resolves it.
		EObject result = EcoreUtil.create(NODE);
		((InternalEObject) result).eSetProxyURI(URI.createURI(uri));
		return result;
	}

	static EObject info(EObject... values) {
		EObject result = EcoreUtil.create(ExtensionPackage.Literals.EXTRA_INFO);
		((List<EObject>) result.eGet(ExtensionPackage.Literals.EXTENSION_REFERENCE)).addAll(List.of(values));
		return result;
	}

	static void project(ResourceSet set, String uri) {
		// Each project root gets XML id "p", so left and right projects share an id.
		EObject project = EcoreUtil.create(ProjectPackage.Literals.PROJECT);
		((XMLResource) resource(set, uri, project)).setID(project, "p");
	}

	static EObject node(String id, EObject... kids) {
		EObject result = EcoreUtil.create(NODE);
		result.eSet(ID, id);
		((List<EObject>) result.eGet(KIDS)).addAll(List.of(kids));
		return result;
	}

	static Resource resource(ResourceSet set, String uri, EObject... contents) {
		// The "*" entry makes resources of any extension load and save as XMI; it is put again on
		// each call.
		set.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
		Resource result = set.createResource(URI.createURI(uri));
		result.getContents().addAll(List.of(contents));
		return result;
	}

	static Comparison compare(Notifier left, Notifier right, Notifier origin) {
		// A null origin gives a two-way comparison.
		return new CompareBuilder().configureMatchEngine().build().compare(new DefaultComparisonScope(left, right, origin));
	}

	static List<Diff> diffs(Comparison comparison, Predicate<Diff> filter) {
		return comparison.getDifferences().stream().filter(filter).toList();
	}

	static List<String> ids(EObject node) {
		// Reads only direct children, in containment order.
		return ((List<EObject>) node.eGet(KIDS)).stream().map(k -> (String) k.eGet(ID)).toList();
	}
}
