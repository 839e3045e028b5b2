/* Stand-in for the vendor's EMF helpers (net.dalvavo.emf.common.ecore.DifferenceComparators), written for this project: only what the project calls. */
package net.dalvavo.emf.common.ecore;

import java.util.Comparator;

import org.eclipse.emf.compare.Diff;

public final class DifferenceComparators {
	public static Comparator<Diff> getDefault() {
		return Comparator.comparingInt(d -> d.getMatch().getComparison().getDifferences().indexOf(d));
	}
}
