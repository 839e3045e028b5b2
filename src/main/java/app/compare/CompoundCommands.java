package app.compare;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;

/**
 * Builds compound commands that repair models.
 */
public final class CompoundCommands {

	private CompoundCommands() {
		// Cannot be instantiated
	}

	/**
	 * Creates the commands giving a fresh ID to each of the {@code affected} objects whose ID is held by
	 * another object of its resource set.
	 * 
	 * @param domain
	 *            the editing domain of the objects, or {@code null}
	 * @param affected
	 *            the objects to check
	 * @return the set commands, possibly none
	 */
	public static CompoundCommand forDomain(EditingDomain domain, Collection<EObject> affected) {
		final CompoundCommand result = new CompoundCommand("Adjust duplicate identifiers"); //$NON-NLS-1$
		final Map<ResourceSet, Map<Object, Integer>> idCounts = new HashMap<>();
		// Set commands need a domain: without one, a detached domain that treats no resource as read-only
		final EditingDomain commandDomain = domain != null ? domain
				: new AdapterFactoryEditingDomain(new ComposedAdapterFactory(), new BasicCommandStack());

		for (EObject next : affected) {
			final EAttribute idAttribute = next.eClass().getEIDAttribute();
			final Object id = idAttribute == null ? null : next.eGet(idAttribute);
			final ResourceSet resourceSet = next.eResource() == null ? null : next.eResource().getResourceSet();
			if (id == null || resourceSet == null || idAttribute.getEAttributeType().getInstanceClass() != String.class) {
				continue;
			}

			// Change the ID unless the object is its last holder
			final Map<Object, Integer> counts = idCounts.computeIfAbsent(resourceSet, CompoundCommands::countIds);
			if (counts.merge(id, -1, Integer::sum) > 0) {
				result.append(new SetCommand(commandDomain, next, idAttribute, EcoreUtil.generateUUID()));
			}
		}

		return result;
	}

	private static Map<Object, Integer> countIds(ResourceSet resourceSet) {
		final Map<Object, Integer> result = new HashMap<>();
		for (TreeIterator<Notifier> iter = resourceSet.getAllContents(); iter.hasNext();) {
			if (iter.next() instanceof EObject object && object.eClass().getEIDAttribute() != null) {
				final Object id = object.eGet(object.eClass().getEIDAttribute());
				if (id != null) {
					result.merge(id, 1, Integer::sum);
				}
			}
		}
		return result;
	}
}
