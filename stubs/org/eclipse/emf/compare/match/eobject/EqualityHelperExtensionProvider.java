/* Stand-in for EMF Compare (org.eclipse.emf.compare.match.eobject.EqualityHelperExtensionProvider), written for this project: only what the project calls. */
package org.eclipse.emf.compare.match.eobject;
public interface EqualityHelperExtensionProvider {
	interface Descriptor {
		/**
		 * Declares nothing in this stub, unlike EMF Compare's registry.
		 */
		interface Registry {
		}
	}
}
