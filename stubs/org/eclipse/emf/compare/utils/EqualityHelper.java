/* Stand-in for EMF Compare (org.eclipse.emf.compare.utils.EqualityHelper), written for this project: only what the project calls. */
package org.eclipse.emf.compare.utils;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import java.util.List;
import java.util.Objects;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.match.eobject.EqualityHelperExtensionProvider;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
public class EqualityHelper extends AdapterImpl implements IEqualityHelper {
	private final LoadingCache<EObject, URI> uriCache;
	@Deprecated
	public EqualityHelper() {
		this(createDefaultCache(CacheBuilder.newBuilder()));
	}
	public EqualityHelper(LoadingCache<EObject, URI> uriCache) {
		this.uriCache = uriCache;
	}
	/**
	 * The registry argument is ignored here, whereas the library uses its extension providers for
	 * extra equality rules.
	 */
	public EqualityHelper(LoadingCache<EObject, URI> uriCache,
			EqualityHelperExtensionProvider.Descriptor.Registry registry) {
		this(uriCache);
	}
	public static LoadingCache<EObject, URI> createDefaultCache(CacheBuilder<Object, Object> builder) {
		return builder.build(CacheLoader.from(EcoreUtil::getURI));
	}
	@Override
	public Comparison getTarget() {
		return (Comparison)super.getTarget();
	}
	public boolean matchingValues(Object object1, Object object2) {
		if (object1 == object2) {
			return true;
		}
		if (object1 instanceof EObject e1 && object2 instanceof EObject e2) {
			return matchingEObjects(e1, e2);
		}
		if (object1 instanceof List<?> l1 && object2 instanceof List<?> l2) {
			if (l1.size() != l2.size()) {
				return false;
			}
			for (int i = 0; i < l1.size(); i++) {
				if (!matchingValues(l1.get(i), l2.get(i))) {
					return false;
				}
			}
			return true;
		}
		return matchingAttributeValues(object1, object2);
	}
	public boolean matchingAttributeValues(Object object1, Object object2) {
		return Objects.equals(object1, object2);
	}
	protected boolean matchingEObjects(EObject eObject1, EObject eObject2) {
		Comparison comparison = getTarget();
		Match match = comparison == null ? null : comparison.getMatch(eObject1);
		if (match != null && match == comparison.getMatch(eObject2)) {
			return true;
		}
		return (match == null || eObject1.eIsProxy() || eObject2.eIsProxy()) && eObject1.eClass() == eObject2.eClass()
				&& matchingURIs(eObject1, eObject2);
	}
	protected boolean matchingURIs(EObject object1, EObject object2) {
		return uriCache.getUnchecked(object1).equals(uriCache.getUnchecked(object2));
	}
}
