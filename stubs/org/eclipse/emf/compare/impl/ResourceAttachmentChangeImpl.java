/* Stand-in for EMF Compare (org.eclipse.emf.compare.impl.ResourceAttachmentChangeImpl), written for this project: only what the project calls. */
package org.eclipse.emf.compare.impl;
import org.eclipse.emf.compare.ComparePackage.Literals;
import org.eclipse.emf.compare.ResourceAttachmentChange;
import org.eclipse.emf.ecore.EClass;
public class ResourceAttachmentChangeImpl extends DiffImpl implements ResourceAttachmentChange {
	@Override
	protected EClass eStaticClass() {
		return Literals.RESOURCE_ATTACHMENT_CHANGE;
	}
	public String getResourceURI() {
		return (String)eGet(Literals.RESOURCE_ATTACHMENT_CHANGE__RESOURCE_URI);
	}
	public void setResourceURI(String value) {
		eSet(Literals.RESOURCE_ATTACHMENT_CHANGE__RESOURCE_URI, value);
	}
}
