/*
 * Derives a diff's match from its containment instead of a stored reference. A diff belongs to a
 * match only while it sits in that match's differences list. Reading the container therefore
 * yields the match, and setting a match moves the diff into or out of that list, notifying
 * listeners when they need it.
 */
package net.dalvavo.emf.compare.extensions;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.impl.DiffImpl;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Match accessors for diffs that are contained directly in their match.
 */
public class DiffMatchUtil {

    /**
     * Returns null when the diff has no container or its container is not a Match.
     */
    public static Match getMatch(final DiffImpl diff) {
        if (diff.eContainer() instanceof Match) {
            return ((Match)diff.eContainer());
        } else {
            return null;
        }
    }

    public static void setMatch(final DiffImpl diff, final Match newMatch) {
        // The old match is captured before the move so the notification can report it as the old
        // value.
        final Match currentMatch = diff.basicGetMatch();
        if (newMatch != null) {
            newMatch.getDifferences().add(diff);
            if (diff.eNotificationRequired()) {
                diff.eNotify(new ENotificationImpl(diff, Notification.SET, 0, currentMatch,
                        newMatch));
            }
        } else if (diff.eContainer() instanceof Match) {
            ((Match)diff.eContainer()).getDifferences().remove(diff);
            if (diff.eNotificationRequired()) {
                diff.eNotify(new ENotificationImpl(diff, Notification.UNSET, 0,
                        currentMatch, newMatch));
            }
        }
    }

}
