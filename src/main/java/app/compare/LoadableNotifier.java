/*
 * Wraps an EMF notifier that can be loaded and unloaded with progress reporting; as a supplier,
 * get hands back the wrapped notifier.
 */
package app.compare;

import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.notify.Notifier;

public interface LoadableNotifier<T  extends Notifier> extends Supplier, Notifier
{
    T getNotifier();

    void load(IProgressMonitor monitor) throws Exception;

    void unload(IProgressMonitor monitor);

    @Override
    default Object get()
    {
        return getNotifier();
    }
}
