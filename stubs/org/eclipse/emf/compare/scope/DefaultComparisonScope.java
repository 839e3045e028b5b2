/* Stand-in for EMF Compare (org.eclipse.emf.compare.scope.DefaultComparisonScope), written for this project: only what the project calls. */
package org.eclipse.emf.compare.scope;
import com.google.common.base.Predicate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
public class DefaultComparisonScope extends AdapterImpl implements IComparisonScope {
	protected Notifier left;
	protected Notifier right;
	protected Notifier origin;
	protected Predicate<? super Resource> resourceSetContentFilter;
	protected Predicate<? super EObject> resourceContentFilter;
	protected Predicate<? super EObject> eObjectContentFilter;
	private final Set<String> nsURIs = new LinkedHashSet<>();
	private final Set<String> resourceURIs = new LinkedHashSet<>();
	public DefaultComparisonScope(Notifier left, Notifier right, Notifier origin) {
		this.left = left;
		this.right = right;
		this.origin = origin;
	}
	public Notifier getLeft() {
		return left;
	}
	public Notifier getRight() {
		return right;
	}
	public Notifier getOrigin() {
		return origin;
	}
	public void setResourceSetContentFilter(Predicate<? super Resource> filter) {
		resourceSetContentFilter = filter;
	}
	public void setResourceContentFilter(Predicate<? super EObject> filter) {
		resourceContentFilter = filter;
	}
	public void setEObjectContentFilter(Predicate<? super EObject> filter) {
		eObjectContentFilter = filter;
	}
	@Override
	public boolean isAdapterForType(Object type) {
		return type == IComparisonScope.class;
	}
	public Set<String> getNsURIs() {
		return nsURIs;
	}
	public Set<String> getResourceURIs() {
		return resourceURIs;
	}
	public Iterator<Resource> getCoveredResources(ResourceSet resourceSet) {
		List<Resource> result = new ArrayList<>();
		for (Resource resource : new ArrayList<>(resourceSet.getResources())) {
			if (resourceSetContentFilter == null || resourceSetContentFilter.apply(resource)) {
				result.add(resource);
			}
		}
		return result.iterator();
	}
	public Iterator<EObject> getCoveredEObjects(Resource resource) {
		resourceURIs.add(String.valueOf(resource.getURI()));
		return filter(EcoreUtil.getAllProperContents(resource, false), resourceContentFilter);
	}
	public Iterator<EObject> getChildren(EObject eObject) {
		if (eObject.eResource() != null) {
			resourceURIs.add(String.valueOf(eObject.eResource().getURI()));
		}
		return filter(EcoreUtil.getAllProperContents(eObject, false), eObjectContentFilter);
	}
	/**
	 * Walks and filters the whole tree when called and records every nsURI at once, whereas EMF
	 * Compare's scope filters lazily as the caller iterates, so there the nsURIs grow only as far
	 * as iteration reaches.
	 */
	private Iterator<EObject> filter(TreeIterator<EObject> contents, Predicate<? super EObject> filter) {
		List<EObject> result = new ArrayList<>();
		contents.forEachRemaining(next -> {
			if (filter == null || filter.apply(next)) {
				add(result, next);
			}
		});
		return result.iterator();
	}
	private void add(List<EObject> result, EObject eObject) {
		result.add(eObject);
		String nsURI = eObject.eClass().getEPackage().getNsURI();
		if (nsURI != null) {
			nsURIs.add(nsURI);
		}
	}
}
