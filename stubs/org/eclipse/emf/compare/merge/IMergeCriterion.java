/* Stand-in for EMF Compare (org.eclipse.emf.compare.merge.IMergeCriterion), written for this project: only what the project calls. */
package org.eclipse.emf.compare.merge;
/**
 * Declares no methods here, unlike EMF Compare's isApplicableTo.
 */
public interface IMergeCriterion {
}
