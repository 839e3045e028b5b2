/* Stand-in for EMF Compare (org.eclipse.emf.compare.rcp.internal.extension.impl.AbstractItemDescriptor), written for this project: only what the project calls. */
package org.eclipse.emf.compare.rcp.internal.extension.impl;
import com.google.common.base.Function;
import org.eclipse.emf.compare.rcp.internal.extension.IItemDescriptor;
public abstract class AbstractItemDescriptor<T> implements IItemDescriptor<T> {
	private final String id;
	private final int rank;
	protected AbstractItemDescriptor(String id, int rank) {
		this.id = id;
		this.rank = rank;
	}
	public String getID() {
		return id;
	}
	public int getRank() {
		return rank;
	}
	public int compareTo(IItemDescriptor<T> other) {
		int result = Integer.compare(rank, other.getRank());
		return result != 0 ? result : id.compareTo(other.getID());
	}
	public static <T> Function<IItemDescriptor<T>, T> getItemFunction() {
		return IItemDescriptor::getItem;
	}
}
