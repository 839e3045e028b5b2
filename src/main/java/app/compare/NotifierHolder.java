/*
 * Loadable wrapper around a notifier supplied up front; it keeps the inherited load and unload,
 * which only finish the monitor.
 */
package app.compare;

import org.eclipse.emf.common.notify.Notifier;

public class NotifierHolder<T extends Notifier> extends AbstractLoadableNotifier
{
    protected T notifier;

    public NotifierHolder(T notifier)
    {
        this.notifier = notifier;
    }

    @Override
    public T getNotifier()
    {
        return notifier;
    }

    @Override
    public Object get()
    {
        return getNotifier();
    }
}
