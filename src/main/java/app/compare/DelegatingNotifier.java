/*
 * Forwards every LoadableNotifier and Notifier call to a wrapped delegate, so adapters, the
 * delivery flag, notifications and loading all act on the delegate. Subclasses override only the
 * calls they change. A delegate may itself be a DelegatingNotifier, forming a chain.
 */
package app.compare;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.EList;

public abstract class DelegatingNotifier<T extends Notifier> implements LoadableNotifier
{
    protected LoadableNotifier<T> delegate;

    public DelegatingNotifier(LoadableNotifier<T> delegate)
    {
        this.delegate = delegate;
    }

    public LoadableNotifier<T> getDelegate()
    {
        return delegate;
    }

    /**
     * Follows getDelegate links until it meets one that is not a DelegatingNotifier; e.g. A
     * wrapping B wrapping a plain C returns C.
     */
    public LoadableNotifier<?> getRoot()
    {
        DelegatingNotifier<?> delegatingNotifier = this;
        LoadableNotifier<?> loadableNotifier = delegatingNotifier.getDelegate();

        while (loadableNotifier instanceof DelegatingNotifier<?>)
        {
            delegatingNotifier = (DelegatingNotifier<?>) loadableNotifier;
            loadableNotifier = delegatingNotifier.getDelegate();
        }

        return loadableNotifier;
    }

    @Override
    public EList<Adapter> eAdapters()
    {
        // Adapters added here land on the delegate's list, so they receive the delegate's
        // notifications.
        return delegate.eAdapters();
    }

    @Override
    public boolean eDeliver()
    {
        return delegate.eDeliver();
    }

    @Override
    public void eSetDeliver(boolean deliver)
    {
        delegate.eSetDeliver(deliver);
    }

    @Override
    public void eNotify(Notification notification)
    {
        delegate.eNotify(notification);
    }

    @Override
    public T getNotifier()
    {
        return delegate.getNotifier();
    }

    @Override
    public void load(IProgressMonitor monitor) throws Exception
    {
        delegate.load(monitor);
    }

    @Override
    public void unload(IProgressMonitor monitor)
    {
        delegate.unload(monitor);
    }

    @Override
    public Object get()
    {
        // Goes through getNotifier, so a subclass that overrides getNotifier changes get as well.
        return getNotifier();
    }
}
