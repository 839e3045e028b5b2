/*
 * Comparison scope whose left, right and origin may be loadable wrappers rather than models. The
 * plain getters unwrap them so comparison sees the wrapped notifiers, while the ...Loadable
 * getters return the wrappers themselves or null. Callers run load before comparing and unload
 * afterwards; load attaches the scope as an adapter to each wrapper, and a later null target leads
 * to dispose, which unloads and clears all three sides. The filter helpers merge new predicates
 * into the inherited content filters instead of replacing them.
 */
package app.compare;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.compare.scope.DefaultComparisonScope;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

public class LoadingComparisonScope extends DefaultComparisonScope
{
    public LoadingComparisonScope(Notifier left, Notifier right, Notifier origin)
    {
        super(left, right, origin);
    }

    @Override
    public void setTarget(Notifier target)
    {
        super.setTarget(target);

        // Losing the target releases everything: dispose unloads the wrappers and clears the three
        // sides.
        if (target == null)
            dispose();
    }

    @Override
    public Notifier getLeft()
    {
        final Notifier left = super.getLeft();

        // Unwraps a loadable side; any other notifier, including null, is returned as is.
        return left instanceof LoadableNotifier ? ((LoadableNotifier) left).getNotifier() : left;
    }

    public LoadableNotifier<?> getLeftLoadable()
    {
        final Notifier left = super.getLeft();

        // Returns null when this side is a plain notifier or absent, so callers must check before
        // loading or unloading it.
        return left instanceof LoadableNotifier ? (LoadableNotifier) left : null;
    }

    @Override
    public Notifier getRight()
    {
        final Notifier right = super.getRight();

        return right instanceof LoadableNotifier ? ((LoadableNotifier) right).getNotifier() : right;
    }

    public LoadableNotifier<?> getRightLoadable()
    {
        final Notifier right = super.getRight();

        return right instanceof LoadableNotifier ? (LoadableNotifier) right : null;
    }

    @Override
    public Notifier getOrigin()
    {
        final Notifier origin = super.getOrigin();

        return origin instanceof LoadableNotifier ? ((LoadableNotifier) origin).getNotifier() : origin;
    }

    public LoadableNotifier<?> getOriginLoadable()
    {
        final Notifier origin = super.getOrigin();

        return origin instanceof LoadableNotifier ? (LoadableNotifier) origin : null;
    }

    public void load(IProgressMonitor monitor) throws Exception
    {
        final Notifier left = super.getLeft();
        final Notifier right = super.getRight();
        final Notifier origin = super.getOrigin();
        // One work unit per loadable side; for example, loadable left and right with a plain
        // origin give two units, so each load gets half the progress. SubMonitor.convert also
        // accepts a null monitor.
        final SubMonitor subMonitor = SubMonitor.convert(monitor, 0
                                                                  + (left instanceof LoadableNotifier ? 1 : 0)
                                                                  + (right instanceof LoadableNotifier ? 1 : 0)
                                                                  + (origin instanceof LoadableNotifier ? 1 : 0));

        subMonitor.setTaskName("Loading models to be compared.");

        // Each wrapper gets the scope as an adapter before it loads; an exception from one load
        // stops the remaining sides and leaves the earlier ones loaded.
        if (left instanceof LoadableNotifier)
        {
            ((LoadableNotifier) left).eAdapters().add(this);
            ((LoadableNotifier) left).load(subMonitor.split(1));
        }

        if (right instanceof LoadableNotifier)
        {
            ((LoadableNotifier) right).eAdapters().add(this);
            ((LoadableNotifier) right).load(subMonitor.split(1));
        }

        if (origin instanceof LoadableNotifier)
        {
            ((LoadableNotifier) origin).eAdapters().add(this);
            ((LoadableNotifier) origin).load(subMonitor.split(1));
        }
    }

    public void unload(IProgressMonitor monitor)
    {
        final Notifier left = super.getLeft();
        final Notifier right = super.getRight();
        final Notifier origin = super.getOrigin();
        final SubMonitor subMonitor = SubMonitor.convert(monitor, 0
                                                                  + (left instanceof LoadableNotifier ? 1 : 0)
                                                                  + (right instanceof LoadableNotifier ? 1 : 0)
                                                                  + (origin instanceof LoadableNotifier ? 1 : 0));

        subMonitor.setTaskName("Unloading models that have been compared.");

        // Reverses load for each side: the wrapper is unloaded first and only then detached from
        // the scope.
        if (left instanceof LoadableNotifier)
        {
            ((LoadableNotifier) left).unload(subMonitor.split(1));
            ((LoadableNotifier) left).eAdapters().remove(this);
        }

        if (right instanceof LoadableNotifier)
        {
            ((LoadableNotifier) right).unload(subMonitor.split(1));
            ((LoadableNotifier) right).eAdapters().remove(this);
        }

        if (origin instanceof LoadableNotifier)
        {
            ((LoadableNotifier) origin).unload(subMonitor.split(1));
            ((LoadableNotifier) origin).eAdapters().remove(this);
        }
    }

    public void addEObjectFilterAnd(Predicate<? super EObject> filter)
    {
        // Merges with any existing filter by conjunction; with none set, the given filter is used
        // alone, so adding a then b yields and(a, b).
        super.setEObjectContentFilter(eObjectContentFilter == null ? filter : Predicates.and(eObjectContentFilter, filter));
    }

    public void addEObjectFilterOr(Predicate<? super EObject> filter)
    {
        // Disjunction counterpart: an object passes if it passes either the existing filter or the
        // new one.
        super.setEObjectContentFilter(eObjectContentFilter == null ? filter : Predicates.or(eObjectContentFilter, filter));
    }

    public void addResourceFilterAnd(Predicate<? super EObject> filter)
    {
        super.setResourceContentFilter(resourceContentFilter == null ? filter : Predicates.and(resourceContentFilter, filter));
    }

    public void addResourceFilterOr(Predicate<? super EObject> filter)
    {
        super.setResourceContentFilter(resourceContentFilter == null ? filter : Predicates.or(resourceContentFilter, filter));
    }

    public void addResourceSetFilterAnd(Predicate<? super Resource> filter)
    {
        // The same merging applied to the resource-set filter, whose predicates test Resource
        // instances.
        super.setResourceSetContentFilter(resourceSetContentFilter == null
                ? filter
                : Predicates.and(resourceSetContentFilter, filter));
    }

    public void addResourceSetFilterOr(Predicate<? super Resource> filter)
    {
        super.setResourceSetContentFilter(resourceSetContentFilter == null
                ? filter
                : Predicates.or(resourceSetContentFilter, filter));
    }

    /**
     * Runs when the target is set to null; unload gets no monitor, then the sides are cleared so
     * the getters return null afterwards.
     */
    protected void dispose()
    {
        unload(null);

        left = null;
        right = null;
        origin = null;
    }
}
