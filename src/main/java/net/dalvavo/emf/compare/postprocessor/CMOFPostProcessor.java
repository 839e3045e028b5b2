/*
 * Reworks an EMF Compare result through the IPostProcessor hooks; only the requirements, conflicts
 * and comparison phases do work, and postMatch, postDiff and postEquivalences are empty. In the
 * requirements phase, each reference change first loses links to redundant reference changes on
 * the same value. A single-valued change, or a containment move, is then rewritten into an add
 * plus a cloned delete when superset references show both an added and a removed value. The
 * conflict phase turns pseudo conflicts that pair a containment move with a containment delete
 * into real ones. The comparison phase links add and delete changes to matching changes on
 * non-union superset references through implies and impliedBy. Each pass reports progress on the
 * monitor and throws ComparisonCanceledException once the monitor is canceled.
 */
package net.dalvavo.emf.compare.postprocessor;

import app.compare.DefaultValues;
import app.compare.Messages;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.ComparisonCanceledException;
import org.eclipse.emf.compare.Conflict;
import org.eclipse.emf.compare.ConflictKind;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.ReferenceChange;
import org.eclipse.emf.compare.internal.utils.ComparisonUtil;
import org.eclipse.emf.compare.postprocessor.IPostProcessor;
import org.eclipse.emf.compare.uml2.internal.postprocessor.util.UMLCompareUtil;
import org.eclipse.emf.compare.utils.MatchUtil;
import org.eclipse.emf.compare.utils.ReferenceUtil;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.osgi.util.NLS;

/**
 * Post processor that adjusts requirements and implications of reference
 * changes, splits some changes and moves into delete/add pairs and turns
 * pseudo conflicts between a move and a delete into real ones.
 */
public class CMOFPostProcessor implements IPostProcessor {
    public void postMatch(Comparison comparison, Monitor monitor) {}

    public void postDiff(Comparison comparison, Monitor monitor) {

    }

    public void postRequirements(Comparison comparison, Monitor monitor) {
        EList<Diff> diffs = comparison.getDifferences();
        // The size is read once before the loop, so the bound does not follow diffs created by the
        // split methods during this pass.
        for (int i = 0, length = diffs.size(); i < length; ++i) {
            Diff diff = diffs.get(i);
            if (diff instanceof ReferenceChange) {
                ReferenceChange referenceChange = (ReferenceChange)diff;
                removeRedundantRequires(comparison, referenceChange);
                if (diff.getKind() == DifferenceKind.CHANGE) {
                    splitChangeIntoAddDelete(comparison, referenceChange);
                } else if (diff.getKind() == DifferenceKind.MOVE) {
                    splitOppositeMove(comparison, referenceChange);
                }
            }
            this.reportProgress(monitor, Messages.CMOFPostProcessor_postRequirements, i + 1, length);
        }
    }

    /**
     * For a containment reference, a delete checks its requires list and an add its requiredBy
     * list; any other kind gets an empty list and nothing changes. A linked diff is dropped from
     * that live list when it is a reference change from the same side, in the same match, on the
     * same value per isSameOriginValue, and on a reference that DefaultValues.matchesReference
     * accepts.
     */
    private void removeRedundantRequires(Comparison comparison, ReferenceChange referenceChange) {
        EReference reference = referenceChange.getReference();
        if (reference.isContainment()) {
            EList<Diff> relatedDiffs = ECollections.emptyEList();
            if (ComparisonUtil.isDeleteOrUnsetDiff(referenceChange)) {
                relatedDiffs = referenceChange.getRequires();
            } else if (ComparisonUtil.isAddOrSetDiff(referenceChange)) {
                relatedDiffs = referenceChange.getRequiredBy();
            }
            if (!relatedDiffs.isEmpty()) {
                List<Diff> redundantDiffs = relatedDiffs.stream()
                        .filter(ReferenceChange.class::isInstance)
                        .map(ReferenceChange.class::cast)
                        .filter(e -> e.getSource() == referenceChange.getSource())
                        .filter(e -> e.getMatch() == referenceChange.getMatch())
                        .filter(e -> this.isSameOriginValue(referenceChange, e))
                        .filter(e -> DefaultValues.matchesReference(e.getReference(), reference))
                        .collect(Collectors.toList());
                if (!redundantDiffs.isEmpty()) {
                    relatedDiffs.removeAll(redundantDiffs);
                }
            }
        }
    }

    /**
     * Check if 2 referenceChange has their value or origin value are the
     * same.
     * 
     * @param ref1 1st referenceChange.
     * @param ref2 2nd referenceChange.
     * @return isEqual
     */
    private boolean isSameOriginValue(ReferenceChange ref1, ReferenceChange ref2) {
        // ref2's value is resolved in the origin model through ref1's comparison, so ref2 matches
        // when either that origin counterpart or its own value is the very object ref1 points to;
        // the test uses identity, not equals.
        EObject origin2ndValue = MatchUtil.getOriginValue(ComparisonUtil.getComparison(ref1), ref2);
        return origin2ndValue == ref1.getValue() || ref2.getValue() == ref1.getValue();
    }

    public void postEquivalences(Comparison comparison, Monitor monitor) {}

    public void postConflicts(Comparison comparison, Monitor monitor) {
        for (Conflict conflict : comparison.getConflicts()) {
            if (conflict.getKind() != ConflictKind.PSEUDO) {
                continue;
            }
            // Only diffs that are containment reference changes count, and only whether both kinds
            // appear matters; the sources are recorded but never compared. For example, a
            // containment MOVE from one side and a containment DELETE from the other make the
            // conflict REAL, while two moves leave it pseudo.
            DifferenceSource moveSource = null;
            DifferenceSource deleteSource = null;
            for (Diff diff : conflict.getDifferences()) {
                if (!(diff instanceof ReferenceChange)
                        || !((ReferenceChange)diff).getReference().isContainment()) {
                    continue;
                }
                if (diff.getKind() == DifferenceKind.MOVE) {
                    moveSource = diff.getSource();
                } else if (diff.getKind() == DifferenceKind.DELETE) {
                    deleteSource = diff.getSource();
                }
            }
            if (moveSource != null && deleteSource != null) {
                conflict.setKind(ConflictKind.REAL);
            }
        }
    }

    public void postComparison(final Comparison comparison, final Monitor monitor) {
        EList<Diff> diffs = comparison.getDifferences();
        // The same fixed-length, index-based walk as postRequirements, with its own progress
        // message.
        for (int i = 0, length = diffs.size(); i < length; ++i) {
            Diff diff = diffs.get(i);
            if (diff instanceof ReferenceChange) {
                ReferenceChange referenceChange = (ReferenceChange)diff;
                linkImpliedDiffs(comparison, referenceChange);
            }
            this.reportProgress(monitor, Messages.CMOFPostProcessor_postComparison, i + 1, length);
        }
    }

    private void linkImpliedDiffs(Comparison comparison, ReferenceChange referenceChange) {
        boolean isAdd = ComparisonUtil.isAddOrSetDiff(referenceChange);
        boolean isDelete = ComparisonUtil.isDeleteOrUnsetDiff(referenceChange);
        if (!isAdd && !isDelete) {
            // We are only interested in add or delete diffs
            return;
        }
        // Without a container there is no type to resolve the feature against, so nothing is
        // linked.
        EObject container = MatchUtil.getContainer(comparison, referenceChange);
        if (container == null) {
            return;
        }
        EClass containerType = container.eClass();
        EReference reference = referenceChange.getReference();
        EStructuralFeature feature = DefaultValues.getFeature(containerType,
                reference);
        // If the lookup gives back the change's own reference, or a feature that is not a
        // reference, there is no separate superset to relate to, so the method stops.
        if (feature == reference || !(feature instanceof EReference)) {
            return;
        }
        // Check if there are implied diffs in superset
        for (EReference ref : UMLCompareUtil.getNonUnionSupersetReferences((EReference)feature)) {
            EList<Diff> allRefDiffs = comparison.getDifferences(ref);
            Iterator<Diff> it = allRefDiffs.iterator();
            while (it.hasNext()) {
                Diff diff = it.next();
                if (diff instanceof ReferenceChange
                        && diff.getSource() == referenceChange.getSource()
                        && ((ReferenceChange)diff).getReference() == ref
                        && ((ReferenceChange)diff).getValue() == referenceChange
                                .getValue()
                        && diff.getMatch() == referenceChange.getMatch()) {
                    // An add implies the matching superset add, and a delete is recorded as
                    // implied by the matching superset delete; an add paired with a delete is
                    // never linked. For example, adding X to a subset list while the superset list
                    // also gets an add of X puts that superset diff into implies.
                    if (isAdd && ComparisonUtil.isAddOrSetDiff(diff)) {
                        referenceChange.getImplies().add(diff);
                    } else if (isDelete
                            && ComparisonUtil.isDeleteOrUnsetDiff(diff)) {
                        referenceChange.getImpliedBy().add(diff);
                    }
                }
            }
        }
    }

    /**
     * Split a reference change that sets a single-valued reference into an
     * equivalent combination of a delete and an add diffs (if the
     * reference has multi-valued superset references and both delete and
     * add sets are not empty at the same time).
     * 
     * @param comparison
     * @param referenceChange
     */
    private void splitChangeIntoAddDelete(final Comparison comparison,
            final ReferenceChange referenceChange) {
        // Only a single-valued reference whose change ComparisonUtil counts as neither an add/set
        // nor a delete/unset goes on to be split.
        EReference reference = referenceChange.getReference();
        // Check if the reference is single-valued
        if (reference.isMany()
                || ComparisonUtil.isAddOrSetDiff(referenceChange)
                || ComparisonUtil.isDeleteOrUnsetDiff(referenceChange)) {
            return;
        }
        boolean isAddedValue = false;
        boolean isOldValue = false;
        Match match = referenceChange.getMatch();
        EObject value = referenceChange.getValue();
        // originValue is the reference's value in the origin model, the one being replaced.
        EObject originValue = MatchUtil.getOriginValue(comparison,
                referenceChange);
        assert originValue != null : "originValue must not be null";
        // Check if there are multi-valued superset references with both
        // added and deleted values for the given reference
        for (EReference ref : UMLCompareUtil.getNonUnionSupersetReferences(reference)) {
            // Only the diffs of the original's own match are scanned. An add of the new value on a
            // superset sets isAddedValue, and a delete of the old value sets isOldValue. For
            // example, a change from A to B, with an add of B and a delete of A on a superset list
            // from the same side, sets both flags.
            EList<Diff> allRefDiffs = match.getDifferences();
            Iterator<Diff> it = allRefDiffs.iterator();
            while (it.hasNext()) {
                Diff diff = it.next();
                if (diff instanceof ReferenceChange
                        && diff.getSource() == referenceChange.getSource()
                        && ((ReferenceChange)diff).getReference() == ref) {

                    EObject oldValue = ((ReferenceChange)diff).getValue();
                    if (ComparisonUtil.isAddOrSetDiff(diff)) {
                        isAddedValue |= oldValue == value;
                    } else if (ComparisonUtil
                            .isDeleteOrUnsetDiff(diff)) {
                        isOldValue |= oldValue == originValue;
                    }
                }
            }
        }
        // Split single-valued referenceChange into the equivalent add/delete
        // diffs combination if needed
        if (isAddedValue && isOldValue) {
            // add second into the same match with original
            ReferenceChange clone = CompareFactory.eINSTANCE
                    .createReferenceChange();
            // The clone is inserted directly after the original. It becomes a delete of the old
            // value on the same reference and side, while the original becomes an add of the new
            // value that requires the clone.
            EList<Diff> diffs = match.getDifferences();
            diffs.add(diffs.indexOf(referenceChange) + 1, clone);
            clone.setKind(DifferenceKind.DELETE);
            clone.setSource(referenceChange.getSource());
            clone.setReference(reference);
            clone.setValue(originValue);
            referenceChange.setKind(DifferenceKind.ADD);
            // link clone to real with requires
            referenceChange.getRequires().add(clone);
            // Diffs that required the original and delete the old value from the same side are
            // moved to the clone, since the clone now carries that delete. The iterator's remove
            // takes them out of the original's requiredBy list during the walk.
            Iterator<Diff> it = referenceChange.getRequiredBy().iterator();
            while (it.hasNext()) {
                Diff diff = it.next();
                if (diff.getSource() == referenceChange.getSource()
                    && ComparisonUtil.isDeleteOrUnsetDiff(diff)
                    && MatchUtil.getValue(diff) == originValue) {
                    clone.getRequiredBy().add(diff);
                    it.remove();
                }
            }
        }
    }

    /**
     * Split an opposite move into an equivalent combination of delete and
     * add diffs (if the opposite reference has a multi-valued superset
     * reference and both delete and add sets are not empty at the same
     * time).
     * 
     * @param comparison
     * @param referenceChange
     */
    private void splitOppositeMove(final Comparison comparison,
            final ReferenceChange referenceChange) {
        EReference reference = referenceChange.getReference();
        // Only containment references with an opposite
        EReference oppositeReference = reference.getEOpposite();
        // Only containment references that have an EOpposite are split.
        if (!reference.isContainment() || oppositeReference == null) {
            return;
        }
        EObject movedObject = referenceChange.getValue();
        EObject originMovedObject = MatchUtil.getOriginObject(comparison, movedObject);
        EReference newOppositeReference = originMovedObject.eContainmentFeature();
        // The moved object's origin counterpart must be held by a containment reference with the
        // same opposite; otherwise this is not treated as a move between such references.
        if (newOppositeReference == null || newOppositeReference.getEOpposite() != oppositeReference) {
            return;
        }
        // Reading the opposite reference on the moved object and on its origin counterpart gives
        // the new parent and the old parent. The scan below uses the moved object's match.
        EObject movedObjectNewParent = (EObject)ReferenceUtil.safeEGet(movedObject, oppositeReference);
        EObject movedObjectOriginParent = (EObject)ReferenceUtil.safeEGet(originMovedObject, oppositeReference);
        Match match = comparison.getMatch(movedObject);
        assert movedObjectOriginParent != null : "originValue must not be null";

        boolean movedToInSameList = false;
        boolean movedFromInSameList = false;
        // Check if there are multi-valued superset references with
        // both added and deleted values for the opposite reference
        for (EReference ref : UMLCompareUtil.getNonUnionSupersetReferences(oppositeReference)) {
            // The moved object's match is scanned for same-side changes on each non-union superset
            // of the opposite reference. An add of the new parent sets movedToInSameList, and a
            // delete of the old parent sets movedFromInSameList.
            EList<Diff> allRefDiffs = match.getDifferences();
            Iterator<Diff> it = allRefDiffs.iterator();
            while (it.hasNext()) {
                Diff diff = it.next();
                if (diff instanceof ReferenceChange
                        && diff.getSource() == referenceChange.getSource()
                        && ((ReferenceChange)diff).getReference() == ref) {

                    EObject oldValue = ((ReferenceChange)diff).getValue();
                    if (ComparisonUtil.isAddOrSetDiff(diff)) {
                        movedToInSameList |= oldValue == movedObjectNewParent;
                    } else if (ComparisonUtil
                            .isDeleteOrUnsetDiff(diff)) {
                        movedFromInSameList |= oldValue == movedObjectOriginParent;
                    }
                }
            }
        }
        // Split the move into the equivalent add/delete
        // diffs combination if needed
        if (movedToInSameList && movedFromInSameList) {
            // add second into the same match with original
            ReferenceChange clone = CompareFactory.eINSTANCE.createReferenceChange();
            // The original is added together with its clone so that both sit in the moved object's
            // match. It is then rewritten as an add of the new parent on the opposite reference,
            // and it requires the clone, which deletes the old parent there.
            match.getDifferences().addAll(Arrays.asList(referenceChange, clone));
            clone.setKind(DifferenceKind.DELETE);
            clone.setSource(referenceChange.getSource());
            clone.setReference(oppositeReference);
            clone.setValue(movedObjectOriginParent);
            referenceChange.setKind(DifferenceKind.ADD);
            referenceChange.setReference(oppositeReference);
            referenceChange.setValue(movedObjectNewParent);
            // link clone to real with requires
            referenceChange.getRequires().add(clone);
        }
    }

    private void reportProgress(final Monitor monitor, final String message, int current, int total) {
        // Only every hundredth item reports and checks for cancellation, starting with the first.
        // For example, with 250 diffs this happens at 1, 101 and 201, so cancellation is noticed
        // at the next of these points.
        if ((current % 100) == 1) {
            monitor.subTask(NLS.bind(message, Integer.valueOf(current), Integer.valueOf(total)));
            if (monitor.isCanceled()) {
                throw new ComparisonCanceledException();
            }
        }
    }
}
