/* Stand-in for EMF Compare (org.eclipse.emf.compare.ResourceAttachmentChange), written for this project: only what the project calls. */
package org.eclipse.emf.compare;
public interface ResourceAttachmentChange extends Diff {
	String getResourceURI();
	void setResourceURI(String value);
}
