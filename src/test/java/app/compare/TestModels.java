/*
 * Builds, per instance, a dynamic metamodel of libraries holding books, with factories for a
 * library with given books and for a book with id and title. Field initializers create the classes
 * and, through attribute(), add each attribute to its owner as they run, so library and book must
 * stay declared above those fields. The constructor then names the package and classes and adds
 * the books containment, a Novel subclass of Book and the paired favourite and favouredBy
 * references.
 */
package app.compare;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A small dynamic metamodel for the tests: libraries containing books, each with an ID.
 */
class TestModels {
	static final EcoreFactory ECORE = EcoreFactory.eINSTANCE;

	final EPackage pkg = ECORE.createEPackage();
	final EClass library = ECORE.createEClass();
	final EClass book = ECORE.createEClass();
	/**
	 * Library's features end up ordered id, books, favourite and Book's id, title, note,
	 * favouredBy, since attributes are added in field order before the constructor adds the
	 * references.
	 */
	final EAttribute id = attribute(library, "id", true);
	final EAttribute bookId = attribute(book, "id", true);
	final EAttribute title = attribute(book, "title", false);
	final EReference books = ECORE.createEReference();
	final EAttribute note = attribute(book, "note", false);
	final EClass novel = ECORE.createEClass();
	final EReference favourite = ECORE.createEReference(), favouredBy = ECORE.createEReference();

	TestModels() {
		pkg.setName("lib");
		pkg.setNsPrefix("lib");
		pkg.setNsURI("http://test/lib");
		library.setName("Library");
		book.setName("Book");
		books.setName("books");
		books.setEType(book);
		books.setContainment(true);
		books.setUpperBound(-1);
		library.getEStructuralFeatures().add(books);
		pkg.getEClassifiers().add(library);
		pkg.getEClassifiers().add(book);
		// Being unsettable, a note set to null still counts as set until it is unset.
		note.setUnsettable(true);
		novel.setName("Novel");
		novel.getESuperTypes().add(book);
		pkg.getEClassifiers().add(novel);
		favourite.setName("favourite");
		favourite.setEType(book);
		favouredBy.setName("favouredBy");
		favouredBy.setEType(library);
		// Each end names the other, so setting a library's favourite also sets that book's
		// favouredBy.
		favourite.setEOpposite(favouredBy);
		favouredBy.setEOpposite(favourite);
		library.getEStructuralFeatures().add(favourite);
		book.getEStructuralFeatures().add(favouredBy);
	}

	static EAttribute attribute(EClass owner, String name, boolean isId) {
		EAttribute result = ECORE.createEAttribute();
		result.setName(name);
		result.setEType(EcorePackage.Literals.ESTRING);
		result.setID(isId);
		owner.getEStructuralFeatures().add(result);
		return result;
	}

	@SuppressWarnings("unchecked")
	EObject library(String libraryId, EObject... contents) {
		EObject result = EcoreUtil.create(library);
		result.eSet(id, libraryId);
		// Each book is added to the containment list, which takes it out of any earlier container.
		for (EObject next : contents) {
			((java.util.List<EObject>) result.eGet(books)).add(next);
		}
		return result;
	}

	EObject book(String bookIdValue, String titleValue) {
		EObject result = EcoreUtil.create(book);
		result.eSet(bookId, bookIdValue);
		result.eSet(title, titleValue);
		return result;
	}
}
