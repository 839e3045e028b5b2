/* Stand-in for EMF Compare (org.eclipse.emf.compare.rcp.internal.extension.IItemDescriptor), written for this project: only what the project calls. */
package org.eclipse.emf.compare.rcp.internal.extension;
/**
 * Lacks EMF Compare's label and description accessors.
 */
public interface IItemDescriptor<T> extends Comparable<IItemDescriptor<T>> {
	T getItem();
	int getRank();
	String getID();
}
