/*
 * Base for loadable notifiers that is itself an EMF notifier; load and unload only mark a non-null
 * monitor done, so subclasses override them to do real loading.
 */
package app.compare;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.NotifierImpl;

public abstract class AbstractLoadableNotifier<T extends Notifier> extends NotifierImpl implements LoadableNotifier<T>
{
    public AbstractLoadableNotifier()
    {
    }

    @Override
    public void load(IProgressMonitor monitor) throws Exception
    {
        if (monitor != null)
            monitor.done();
    }

    @Override
    public void unload(IProgressMonitor monitor)
    {
        if (monitor != null)
            monitor.done();
    }
}
