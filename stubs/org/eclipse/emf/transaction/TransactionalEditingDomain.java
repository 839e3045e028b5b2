/* Stand-in for EMF Transaction (org.eclipse.emf.transaction.TransactionalEditingDomain), written for this project: only what the project calls. */
package org.eclipse.emf.transaction;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
/**
 * Uses a plain command stack and so has no transactions, unlike the library's transactional
 * editing domain.
 */
public class TransactionalEditingDomain extends AdapterFactoryEditingDomain {
	TransactionalEditingDomain(ResourceSet resourceSet) {
		super(new ComposedAdapterFactory(new ReflectiveItemProviderAdapterFactory()), new BasicCommandStack(), resourceSet);
		resourceSet.eAdapters().add(new EditingDomainProvider(this));
	}
	public interface Factory {
		Factory INSTANCE = TransactionalEditingDomain::new;
		TransactionalEditingDomain createEditingDomain(ResourceSet resourceSet);
	}
}
