/*
 * Implements a diff type with no features of its own. It overrides only the model class it
 * reports. Its match is tied to its containing match through DiffMatchUtil, just as in
 * ConsecutiveChangeImpl.
 */
package net.dalvavo.emf.compare.extensions.impl;

import net.dalvavo.emf.compare.extensions.DiffMatchUtil;
import net.dalvavo.emf.compare.extensions.ExtensionChange;
import net.dalvavo.emf.compare.extensions.ExtensionsPackage;

import org.eclipse.emf.compare.Match;
import org.eclipse.emf.compare.impl.DiffImpl;
import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '
 * <em><b>Extension Change</b></em>'.
 */
public class ExtensionChangeImpl extends DiffImpl implements ExtensionChange {
    protected ExtensionChangeImpl() {
        super();
    }

    @Override
	protected EClass eStaticClass() {
        return ExtensionsPackage.Literals.EXTENSION_CHANGE;
    }
    /**
     * The match is the containing match, if any.
     */
    @Override
	public Match basicGetMatch() {
        // Yields null while this diff is not contained in a match.
        return DiffMatchUtil.getMatch(this);
    }

    /**
     * Passing null removes the diff from its containing match.
     */
    public void setMatch(final Match newMatch) {
        DiffMatchUtil.setMatch(this, newMatch);
    }

}
