/* Stand-in for EMF Compare (org.eclipse.emf.compare.postprocessor.BasicPostProcessorDescriptorImpl), written for this project: only what the project calls. */
package org.eclipse.emf.compare.postprocessor;
import java.util.regex.Pattern;
public class BasicPostProcessorDescriptorImpl implements IPostProcessor.Descriptor {
	private final IPostProcessor postProcessor;
	private final Pattern nsURI;
	private final Pattern resourceURI;
	private int ordinal;
	public BasicPostProcessorDescriptorImpl(IPostProcessor postProcessor, Pattern nsURI, Pattern resourceURI) {
		this.postProcessor = postProcessor;
		this.nsURI = nsURI;
		this.resourceURI = resourceURI;
	}
	public IPostProcessor getPostProcessor() {
		return postProcessor;
	}
	public int getOrdinal() {
		return ordinal;
	}
	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}
	public Pattern getNsURI() {
		return nsURI;
	}
	public Pattern getResourceURI() {
		return resourceURI;
	}
}
