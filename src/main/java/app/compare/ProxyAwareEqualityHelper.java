/*
 * Extends EMF Compare's equality check so that a proxy matches a resolved object whose class is a
 * subclass of the proxy's class. The default check runs first. Only when it fails are the two
 * classes and proxy states examined, and a qualifying pair is then decided by comparing URIs. The
 * nested factory builds this helper with a default URI cache made from the factory's cache
 * builder.
 */
package app.compare;

import com.google.common.cache.LoadingCache;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.match.DefaultEqualityHelperFactory;
import org.eclipse.emf.compare.match.eobject.EqualityHelperExtensionProvider;
import org.eclipse.emf.compare.utils.EqualityHelper;
import org.eclipse.emf.compare.utils.IEqualityHelper;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * An override of the {@link EqualityHelper} that can compare a proxy with a resolved object whose
 * type is a subtype of the proxy's type.
 * 
 */
public class ProxyAwareEqualityHelper extends EqualityHelper {

	@Deprecated
	public ProxyAwareEqualityHelper() {
		super();
	}

	public ProxyAwareEqualityHelper(LoadingCache<EObject, URI> cache,
			EqualityHelperExtensionProvider.Descriptor.Registry eReferenceBehavior) {
		super(cache, eReferenceBehavior);
	}

	public ProxyAwareEqualityHelper(LoadingCache<EObject, URI> cache) {
		super(cache);
	}

	@Override
	protected boolean matchingEObjects(EObject eObject1, EObject eObject2) {
		boolean result = super.matchingEObjects(eObject1, eObject2);

		if (!result) {
			result = matchingProxyAndSupertype(eObject1, eObject2);
		}

		return result;
	}

	private boolean matchingProxyAndSupertype(EObject eObject1, EObject eObject2) {
		EClass eClass1 = eObject1.eClass();
		EClass eClass2 = eObject2.eClass();

		boolean result = false;

		// The classes must differ and exactly one object must be a proxy. A proxy typed A against
		// a resolved B, where B extends A, goes to the URI check, while the reverse subtyping does
		// not.
		if (eClass1 != eClass2 && eObject1.eIsProxy() != eObject2.eIsProxy()) {
			if ((eObject1.eIsProxy() && eClass1.isSuperTypeOf(eClass2))
					|| (eObject2.eIsProxy() && eClass2.isSuperTypeOf(eClass1))) {
				// Compare with URIs
				result = matchingURIs(eObject1, eObject2);
			}
		}

		return result;
	}

	public static class EqualityHelperFactory extends DefaultEqualityHelperFactory {

		@Override
		public IEqualityHelper createEqualityHelper() {
			final LoadingCache<EObject, URI> cache = EqualityHelper
					.createDefaultCache(getCacheBuilder());

			return new ProxyAwareEqualityHelper(cache);
		}
	}
}
