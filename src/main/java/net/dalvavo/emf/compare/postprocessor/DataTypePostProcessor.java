package net.dalvavo.emf.compare.postprocessor;

import app.compare.MatchUtil3;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import net.dalvavo.emf.common.ecore.EClassUtil;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.ComparePackage;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.Equivalence;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.postprocessor.IPostProcessor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Splits matches whose sides belong to different metamodels and groups the differences of data type matches into
 * equivalences.
 */
public class DataTypePostProcessor implements IPostProcessor {

    @Override
    public void postMatch(Comparison comparison, Monitor monitor) {
        splitMatchesByMetamodel(comparison, comparison.getMatches());
    }

    @Override
    public void postDiff(Comparison comparison, Monitor monitor) {
        // Intentionally empty.
    }

    @Override
    public void postRequirements(Comparison comparison, Monitor monitor) {
        // Intentionally empty.
    }

    @Override
    public void postEquivalences(Comparison comparison, Monitor monitor) {
        createEquivalences(comparison, comparison.getMatches());
    }

    @Override
    public void postConflicts(Comparison comparison, Monitor monitor) {
        // Intentionally empty.
    }

    @Override
    public void postComparison(Comparison comparison, Monitor monitor) {
        // do nothing here
    }


    /**
     * Creates equivalences for differences associated with a data type match.
     * 
     * @param comparison
     *            The comparison being created.
     * @param matches
     *            The set of matches on which equivalences have to be found.
     */
    protected void createEquivalences(Comparison comparison, Iterable<Match> matches) {
        for (Match match : matches) {
            if (MatchUtil3.isDataTypeMatch(match)) {
                createEquivalencesForSource(comparison, match, DifferenceSource.LEFT);
                // Right-side diffs exist only in a three-way comparison.
                if (comparison.isThreeWay()) {
                    createEquivalencesForSource(comparison, match, DifferenceSource.RIGHT);
                }
            } else {
                // Submatches of a data type match are not descended into. Only other matches are
                // searched further.
                createEquivalences(comparison, match.getSubmatches());
            }
        }
    }

    /**
     * Groups the differences of a match that come from the given side and have no equivalence yet under a single
     * new equivalence.
     * 
     * @param comparison
     *            The comparison being created.
     * @param match
     *            The match owning the differences to be transferred under a single equivalence.
     * @param side
     *            The difference source on which we intend to create equivalence.
     */
    protected void createEquivalencesForSource(Comparison comparison, Match match, DifferenceSource side) {
        // No equivalence is created for a single diff. firstDiff is kept aside and only added once
        // a second unassigned diff appears. Diffs already in an equivalence are ignored.
        Diff firstDiff = null;
        Equivalence equivalence = null;
        for (Diff diff : match.getAllDifferences()) {
            if (diff.getSource() == side) {
                if (diff.getEquivalence() == null) {
                    if (firstDiff == null) {
                        firstDiff = diff;
                    } else {
                        if (equivalence == null) {
                            equivalence = CompareFactory.eINSTANCE.createEquivalence();
                            comparison.getEquivalences().add(equivalence);
                            equivalence.getDifferences().add(firstDiff);
                        }
                        equivalence.getDifferences().add(diff);
                    }
                }
            }
        }
    }

    /**
     * Splits the given matches and, recursively, their submatches by metamodel.
     * 
     * @param comparison
     *            The comparison being created.
     * @param matches
     *            The matches to split.
     */
    protected void splitMatchesByMetamodel(Comparison comparison, List<Match> matches) {
        // The size is re-read on every pass because splitMatch inserts new matches right after the
        // current one. The loop therefore also visits them. They hold a single side, so they never
        // split again.
        for (int i = 0; i < matches.size(); ++i) {
            final Match match = matches.get(i);
            splitMatchByMetamodel(comparison, match);
            splitMatchesByMetamodel(comparison, match.getSubmatches());
        }
    }

    /**
     * Splits off the sides of the given match whose metamodel differs from the other side.
     * 
     * @param comparison
     *            The comparison being created.
     * @param match
     *            The match to split.
     */
    protected void splitMatchByMetamodel(Comparison comparison, Match match) {
        // A match not held in a match list cannot receive a sibling, so it is left unsplit.
        final List<Match> matches = getContainingMatchList(match);
        if (matches == null) {
            // the match is not contained in a match list
            return;
        }
        
        if (comparison.isThreeWay()) {
            // In three-way, right and left are each compared with origin. Right is split off
            // first. If both differ, left's new match is inserted later at the same index, so it
            // ends up ahead of right's.
            if (haveDifferentMetamodels(match.getRight(), match.getOrigin())) {
                splitMatch(match, ComparePackage.Literals.MATCH__RIGHT, ComparePackage.Literals.MATCH__ORIGIN, matches);
            }
            if (haveDifferentMetamodels(match.getLeft(), match.getOrigin())) {
                splitMatch(match, ComparePackage.Literals.MATCH__LEFT, ComparePackage.Literals.MATCH__ORIGIN, matches);
            }
        } else {
            if (haveDifferentMetamodels(match.getLeft(), match.getRight())) {
                splitMatch(match, ComparePackage.Literals.MATCH__LEFT, ComparePackage.Literals.MATCH__RIGHT, matches);
            }
        }
    }

    /**
     * Moves the side {@code feature} of {@code match} into a new match inserted right after it, migrating the
     * submatches accordingly.
     * 
     * @param match
     *            The match to split.
     * @param feature
     *            The side to move into the new match.
     * @param other
     *            The side that stays in {@code match}.
     * @param matches
     *            The list containing {@code match}.
     */
    protected void splitMatch(Match match, EReference feature, EReference other, List<Match> matches) {
        final Match added = CompareFactory.eINSTANCE.createMatch();
        added.eSet(feature, match.eGet(feature));
        match.eUnset(feature);
        // Inserting at the next index keeps the split-off side adjacent to the match it came from.
        matches.add(matches.indexOf(match) + 1, added);
        // migrate submatches
        for (Iterator<Match> movedChildren = Lists.newArrayList(match.getSubmatches()).iterator(); movedChildren.hasNext();) {
            final Match child = movedChildren.next();
            final boolean featureSet = child.eIsSet(feature);
            final boolean otherSet = child.eIsSet(other);
            // A child holding both sides is split as well. Its feature side follows the new match
            // and its other side stays under match.
            if (featureSet && otherSet) {
                // Clone the element as this match might be included under another match
                final Match addedChild = CompareFactory.eINSTANCE.createMatch();
                addedChild.eSet(feature, child.eGet(feature));
                child.eUnset(feature);
                added.getSubmatches().add(addedChild);
            } else if (!otherSet) {
                added.getSubmatches().add(child);
            }
        }
    }

    /**
     * @param match
     *            The match whose containing list is looked up.
     * @return The list of matches containing {@code match}, or <code>null</code> if it is contained neither in a
     *         match nor in a comparison.
     */
    protected List<Match> getContainingMatchList(Match match) {
        final EObject container = match.eContainer();
        if (container instanceof Match) {
            return ((Match)container).getSubmatches();
        } else if (container instanceof Comparison) {
            return ((Comparison)container).getMatches();
        }
        return null;
    }

    /**
     * @param o1
     *            The first object.
     * @param o2
     *            The second object.
     * @return Whether both objects are set and their classes differ and come from different metamodels.
     */
    protected boolean haveDifferentMetamodels(EObject o1, EObject o2) {
        // Both sides must be set, have different EClasses, both be data types, and have different
        // package URIs. Two null URIs count as equal, so they never cause a split.
        return o1 != null && o2 != null && o1.eClass() != o2.eClass()
                && EClassUtil.isDataType(o1.eClass()) && EClassUtil.isDataType(o2.eClass())
                && !Objects.equals(EcoreUtil.getURI(o1.eClass().getEPackage()), EcoreUtil.getURI(o2.eClass().getEPackage()));
    }
}
