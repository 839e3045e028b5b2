/*
 * Implements a diff that keeps a list of other diffs as its causes. Its match comes from its
 * container rather than from a stored reference. The cause list is created on first access and the
 * same instance is returned afterwards. The reflective eGet, eSet, eUnset and eIsSet methods route
 * the cause feature ID to that list and pass every other ID to DiffImpl. Match reads and writes go
 * through DiffMatchUtil.
 */
package net.dalvavo.emf.compare.extensions.impl;

import java.util.Collection;

import net.dalvavo.emf.compare.extensions.ConsecutiveChange;
import net.dalvavo.emf.compare.extensions.DiffMatchUtil;
import net.dalvavo.emf.compare.extensions.ExtensionsPackage;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.compare.Diff;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.impl.DiffImpl;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

/**
 * An implementation of the model object '
 * <em><b>Consecutive Change</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link ConsecutiveChangeImpl#getCauses <em>Cause</em>}
 * </li>
 * </ul>
 * </p>
 */
public class ConsecutiveChangeImpl extends DiffImpl implements ConsecutiveChange {
    /**
     * The cached value of the '{@link #getCauses()
     * <em>Cause</em>}' reference list.
     * 
     * @see #getCauses()
     */
    protected EList<Diff> causes;

    /**
     * Protected, so instances are expected to come from ExtensionsFactoryImpl.
     */
    protected ConsecutiveChangeImpl() {
        super();
    }

    @Override
	protected EClass eStaticClass() {
        return ExtensionsPackage.Literals.CONSECUTIVE_CHANGE;
    }

    @Override
	public EList<Diff> getCauses() {
        // Lazy creation means a change with no causes never allocates a list. The list resolves
        // references on access and does not take ownership of the listed diffs.
        if (causes == null) {
            causes = new EObjectResolvingEList<Diff>(Diff.class, this, ExtensionsPackage.CONSECUTIVE_CHANGE__CAUSE);
        }
        return causes;
    }

    @Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case ExtensionsPackage.CONSECUTIVE_CHANGE__CAUSE:
                return getCauses();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @SuppressWarnings("unchecked")
    @Override
	public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case ExtensionsPackage.CONSECUTIVE_CHANGE__CAUSE:
                // Setting replaces the whole list, so a value of [a, b] applied to causes [c]
                // leaves [a, b]. newValue must be a Collection of Diff or the cast fails.
                getCauses().clear();
                getCauses().addAll((Collection<? extends Diff>)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
	public void eUnset(int featureID) {
        switch (featureID) {
            case ExtensionsPackage.CONSECUTIVE_CHANGE__CAUSE:
                // Unsetting empties the list but keeps the list instance.
                getCauses().clear();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
	public boolean eIsSet(int featureID) {
        switch (featureID) {
            case ExtensionsPackage.CONSECUTIVE_CHANGE__CAUSE:
			// Checking the field rather than calling getCauses keeps this query from creating the
			// list. Both a never-created list and an emptied one count as unset.
			return causes != null && !causes.isEmpty();
        }
        return super.eIsSet(featureID);
    }

    /**
     * The match is the containing match, if any.
     */
    @Override
	public Match basicGetMatch() {
        return DiffMatchUtil.getMatch(this);
    }

    /**
     * Moves this diff into newMatch's differences, or out of its current match when newMatch is
     * null.
     */
    public void setMatch(final Match newMatch) {
        DiffMatchUtil.setMatch(this, newMatch);
    }

}
