/* Stand-in for the vendor's EMF helpers (net.dalvavo.emf.common.ecore.EcoreOrdering), written for this project: only what the project calls. */
package net.dalvavo.emf.common.ecore;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;

public final class EcoreOrdering {
	public static <T extends EObject> Comparator<T> comparator() {
		return EcoreOrdering::compare;
	}

	private static int compare(EObject a, EObject b) {
		if (a == b) {
			return 0;
		}
		int result = uri(a).compareTo(uri(b));
		List<Integer> pa = path(a), pb = path(b);
		for (int i = 0; result == 0 && i < Math.min(pa.size(), pb.size()); i++) {
			result = pa.get(i).compareTo(pb.get(i));
		}
		if (result == 0) {
			result = Integer.compare(pa.size(), pb.size());
		}
		return result != 0 ? result : Integer.compare(System.identityHashCode(a), System.identityHashCode(b));
	}

	private static String uri(EObject o) {
		Resource r = o.eResource();
		return r == null ? "" : String.valueOf(r.getURI());
	}

	// indices from the root down: the root's place, then per level the containing feature and the index in it
	private static List<Integer> path(EObject o) {
		LinkedList<Integer> path = new LinkedList<>();
		for (EObject c; (c = o.eContainer()) != null; o = c) {
			EReference f = o.eContainmentFeature();
			path.addFirst(f.isMany() ? ((List<?>) c.eGet(f, false)).indexOf(o) : 0);
			path.addFirst(c.eClass().getFeatureID(f));
		}
		Resource r = o.eResource();
		path.addFirst(r == null ? System.identityHashCode(o) : r.getContents().indexOf(o));
		return path;
	}
}
