/*
 * Lets a tree show EMF Compare Match objects as if they were model objects from one side of a
 * comparison. Children from both sides are merged, and colors and overlay icons mark added,
 * removed and changed matches. adapt resolves a Match to an EObject through the configured source.
 * When the requested type is one MatchItemProvider satisfies, adapt wraps the delegate's provider
 * in one; otherwise it asks the delegate directly. MatchItemProvider maps source-side children to
 * their matches and inserts opposite-side matches that lack a source object, caching the result
 * per object. The constructor subscribes to the comparison's adapter factory, if it notifies, and
 * dispose unsubscribes.
 */
package app.compare;

import com.google.common.base.Equivalence;
import com.google.common.collect.Iterables;

import java.net.URL;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.emf.edit.provider.DecoratorAdapterFactory;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemColorProvider;
import org.eclipse.emf.edit.provider.IItemFontProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemProviderDecorator;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;

public class ComparisonAdapterFactory extends DecoratorAdapterFactory
{
    /**
     * Colors are EMF color URIs returned by getForeground and getBackground; the last has zero
     * alpha and is the background whenever the decorated provider supplies none.
     */
    private static final URI conflictColor = URI.createURI("color://rgb/255/0/0");
    private static final URI addedColor = URI.createURI("color://rgb/205/255/216");
    private static final URI removedColor = URI.createURI("color://rgb/255/220/224");
    private static final URI changedColor = URI.createURI("color://rgb/219/237/255");
    private static final URI transparentColor = URI.createURI("color://rgba/255/255/255/0");

    /**
     * Kept in a field so the very same listener instance reaches both addListener and
     * removeListener; a fresh method reference at removal time need not be equal to the registered
     * one.
     */
    private final INotifyChangedListener notifyListener = this::fireNotifyChanged;

    /**
     * Maps each side to the factory for that side's objects; getAdapterFactory reads the entry for
     * the opposite side to list that side's children.
     */
    protected final Map<ComparisonSource, AdapterFactory> adapterFactoryMap;
    protected final Comparison comparison;
    protected final ComparisonSource source;
    private boolean enabled = true;

    public ComparisonAdapterFactory(AdapterFactory adapterFactory,
                                    Map<ComparisonSource, AdapterFactory> adapterFactoryMap, Comparison comparison,
                                    ComparisonSource source)
    {
        super(adapterFactory);

        this.adapterFactoryMap = Objects.requireNonNull(adapterFactoryMap, "adapterFactoryMap");
        this.comparison = Objects.requireNonNull(comparison, "comparison");
        this.source = Objects.requireNonNull(source, "source");

        // Called last because registerListener reads the comparison field, which must already be
        // assigned.
        registerListener();
    }

    @Override
    public void dispose()
    {
        // Unsubscribe first so the comparison's factory stops forwarding notifications to a
        // factory that is being torn down.
        unregisterListener();

        super.dispose();
    }

    @Override
    public Object adapt(Object object, Object type)
    {
        // Both branches adapt the resolved object, so a Match is never passed to the decorated
        // factory; shouldDecorate still sees the original object.
        final Object actual = resolveObject(object);

        if (shouldDecorate(object, type))
            return super.adapt(actual, type);
        else
            return getDecoratedAdapterFactory().adapt(actual, type);
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public Comparison getComparison()
    {
        return comparison;
    }

    public ComparisonSource getSource()
    {
        return source;
    }

    public Object resolveObject(Object object)
    {
        return object instanceof Match
                ? getEObject((Match) object)
                : object;
    }

    /**
     * Prefers the configured side and falls back to the opposite side, so a match that exists on
     * only one side still resolves; null only when both sides are absent.
     */
    public EObject getEObject(Match match)
    {
        EObject eObject = source.getObject(match);

        if (eObject != null)
            return eObject;

        eObject = source.getOppositeObject(match);

        if (eObject != null)
            return eObject;

        return null;
    }

    protected boolean shouldDecorate(Object object, Object type)
    {
        // Accepts a Class that is MatchItemProvider or one of its supertypes, e.g.
        // ITreeItemContentProvider.class gives true, String.class gives false, and any non-Class
        // key gives false.
        return type instanceof Class
               && ((Class<?>) type).isAssignableFrom(MatchItemProvider.class);
    }

    protected IItemProviderDecorator createItemProviderDecorator(Object object, Object type)
    {
        // A new decorator per call; the superclass supplies the wrapped provider through
        // setDecoratedItemProvider.
        return new MatchItemProvider();
    }

    public boolean isAdded(Object object)
    {
        // True only for a Match with no opposite-side object; a match missing on both sides counts
        // as both added and removed, and callers test isAdded first.
        return object instanceof Match && source.getOppositeObject((Match) object) == null;
    }

    public boolean isRemoved(Object object)
    {
        return object instanceof Match && source.getObject((Match) object) == null;
    }

    public boolean isChanged(Object object)
    {
        return hasDifferences(object);
    }

    /**
     * Breadth-first walk over the matches that this factory shows as tree children, so it follows
     * merged child lists and the children cache. It returns true at the first match with its own
     * differences. When a match yields Match children, they are queued, and any submatch not among
     * them is checked through getAllDifferences because the walk never visits it. When no Match
     * child is queued, the match's whole getAllDifferences decides. Non-Match objects always give
     * false.
     */
    protected boolean hasDifferences(Object object)
    {
        if (object instanceof Match)
        {
            final Deque<Match> deque = new ArrayDeque<>();
            deque.add((Match) object);

            Match match;
            while ((match = deque.poll()) != null)
            {
                if (!match.getDifferences().isEmpty())
                    return true;

                final Collection<?> children = childrenOf(this, match);

                // An ArrayDeque accepts every element, so addAll is false only when the filtered
                // children are empty.
                if (Iterables.addAll(deque, Iterables.filter(children, Match.class)))
                {
                    for (Match submatch : match.getSubmatches())
                    {
                        if (!children.contains(submatch) && !Iterables.isEmpty(submatch.getAllDifferences()))
                            return true;
                    }
                } else if (!Iterables.isEmpty(match.getAllDifferences()))
                    return true;
            }
        }

        return false;
    }

    /**
     * Always false here; it is public and overridable, and getForeground and getOverlayUrl consult
     * it before anything else.
     */
    public boolean isConflict(Object object)
    {
        return false;
    }

    protected boolean useEquals()
    {
        return false;
    }

    protected void registerListener()
    {
        // The listener is added only if the factory associated with the comparison implements
        // IChangeNotifier; unregisterListener mirrors this check.
        final AdapterFactory adapterFactory = ComparisonUtil.getAdapterFactory(comparison);

        if (adapterFactory instanceof IChangeNotifier)
            ((IChangeNotifier) adapterFactory).addListener(notifyListener);
    }

    protected void unregisterListener()
    {
        final AdapterFactory adapterFactory = ComparisonUtil.getAdapterFactory(comparison);

        if (adapterFactory instanceof IChangeNotifier)
            ((IChangeNotifier) adapterFactory).removeListener(notifyListener);
    }

    Equivalence<Object> getEquivalence()
    {
        // With identity, two distinct but equal elements count as different in the child diff.
        return useEquals() ? Equivalence.equals() : Equivalence.identity();
    }

    AdapterFactory getAdapterFactory()
    {
        return adapterFactoryMap.get(source.getOpposite());
    }

    /**
     * Children of the opposite-side object, listed through that side's factory; empty when the
     * match has no opposite object.
     */
    Collection<?> rightChildren(Match match)
    {
        final EObject object = source.getOppositeObject(match);

        return object != null
                ? childrenOf(getAdapterFactory(), object)
                : Collections.emptyList();
    }

    /**
     * Tries a tree content provider, then an editing-domain provider, else returns an empty list;
     * adapt may return an object that is neither, hence the instanceof checks.
     */
    Collection<?> childrenOf(AdapterFactory adapterFactory, Object object)
    {
        final Object treeContentProvider = adapterFactory.adapt(object, ITreeItemContentProvider.class);

        if (treeContentProvider instanceof ITreeItemContentProvider)
            return ((ITreeItemContentProvider) treeContentProvider).getChildren(object);

        final Object editingDomainItemProvider = adapterFactory.adapt(object, IEditingDomainItemProvider.class);

        if (editingDomainItemProvider instanceof IEditingDomainItemProvider)
            return ((IEditingDomainItemProvider) editingDomainItemProvider).getChildren(object);

        return Collections.emptyList();
    }

    protected class MatchItemProvider extends ItemProviderBase implements ItemProviderDelegate, IEditingDomainItemProvider, IItemColorProvider, IItemFontProvider, IItemLabelProvider, IItemProviderDecorator, IStructuredItemContentProvider, ITreeItemContentProvider
    {
        /**
         * Identity-keyed on whatever object getChildren receives, Match or model object; the first
         * computed list is returned for later calls with the same object.
         */
        protected final Map<Object, Collection<?>> childrenCache = new IdentityHashMap<>();
        protected IChangeNotifier decorated;

        public IChangeNotifier getDecoratedItemProvider()
        {
            return decorated;
        }

        public void setDecoratedItemProvider(IChangeNotifier decorated)
        {
            this.decorated = decorated;
        }

        protected <T> T decoratedAs(Object object, Class<T> type)
        {
            // Null when the wrapped provider does not implement the requested type.
            return type.isInstance(decorated) ? type.cast(decorated) : null;
        }

        @Override
        public Collection<?> getElements(Object object)
        {
            // Root elements are computed exactly like children, so they share the cache.
            return getChildren(object);
        }

        @Override
        public Collection<?> getChildren(Object object)
        {
            final Collection<?> children = childrenCache.get(object);

            if (children != null)
                return children;

            final Collection<?> computed = computeChildren(object);
            childrenCache.put(object, computed);

            return computed;
        }

        @Override
        public boolean hasChildren(Object object)
        {
            return !getChildren(object).isEmpty();
        }

        @Override
        public Object getParent(Object object)
        {
            // For a Match, resolves it, asks the decorated provider for that object's parent and
            // maps the parent back to its Match. Null results when the match resolves to nothing,
            // when the parent is not an EObject, or when getMatch finds no match.
            if (object instanceof Match)
            {
                EObject resolved = getEObject((Match) object);
                if (resolved != null)
                {
                    final Object parent = getDecoratedParent(resolved);
                    if (parent instanceof EObject)
                        return ComparisonAdapterFactory.this.comparison.getMatch((EObject) parent);
                }
                return null;
            }
            return getDecoratedParent(object);
        }

        @Override
        public Collection<?> getNewChildDescriptors(Object object, EditingDomain domain, Object sibling)
        {
            // Editing requests act on the resolved model object, because the decorated provider
            // knows nothing of matches.
            return getDecoratedNewChildDescriptors(resolveObject(object), domain, sibling);
        }

        @Override
        public Command createCommand(Object object, EditingDomain domain, Class<? extends Command> commandClass, CommandParameter commandParameter)
        {
            return createDecoratedCommand(resolveObject(object), domain, commandClass, commandParameter);
        }

        @Override
        public String getText(Object object)
        {
            return getDecoratedText(resolveObject(object));
        }

        @Override
        public Object getImage(Object object)
        {
            // The overlay is chosen from the unresolved object, since isAdded, isRemoved and
            // isChanged recognise only Match instances.
            return overlayImage(object, getDecoratedImage(resolveObject(object)));
        }

        public String getTextFor(Object object, Object feature)
        {
            return getDecoratedTextFor(resolveObject(object), feature);
        }

        @Override
        public String getQualifiedText(Object object)
        {
            return getDecoratedQualifiedText(resolveObject(object));
        }

        public Object getImageFor(Object object, Object feature)
        {
            return overlayImage(object, getDecoratedImageFor(resolveObject(object), feature));
        }

        @Override
        public Object getForeground(Object object)
        {
            if (isConflict(object))
                return ComparisonAdapterFactory.conflictColor;
            else
                return getDecoratedForeground(resolveObject(object));
        }

        @Override
        public Object getBackground(Object object)
        {
            // Checked in priority order: added, then removed, then changed; only matches get these
            // colors, and everything else falls through to the decorated background.
            if (isAdded(object))
                return ComparisonAdapterFactory.addedColor;
            else if (isRemoved(object))
                return ComparisonAdapterFactory.removedColor;
            else if (isChanged(object))
                return ComparisonAdapterFactory.changedColor;

            final Object background = getDecoratedBackground(resolveObject(object));
            if (background == null)
                return ComparisonAdapterFactory.transparentColor;
            else
                return background;
        }

        @Override
        public Object getFont(Object object)
        {
            return getDecoratedFont(resolveObject(object));
        }

        @Override
        public boolean isAdapterForType(Object type)
        {
            // True only for this exact factory instance, not for an interface or class key.
            return type == ComparisonAdapterFactory.this;
        }

        /**
         * A Match with a source-side object merges that object's decorated children with the
         * opposite side's children. Without one, only the opposite side's children are shown, as
         * matches. Non-Match objects get their decorated children unchanged.
         */
        protected Collection<?> computeChildren(Object object)
        {
            if (object instanceof Match)
            {
                final Match match = (Match) object;
                final EObject leftChild = source.getObject(match);

                if (leftChild != null)
                    return mergeChildren(getDecoratedChildren(leftChild), rightChildren(match));
                else
                    return toMatches(rightChildren(match));
            }
            else
                return getDecoratedChildren(object);
        }

        /**
         * Both lists are mapped to matches first, so objects from the two sides that belong to one
         * Match become the same element and compare equal under identity. For each index that
         * diffIndices reports, the right element at that index is inserted into the left list only
         * if it is a Match with no source-side object. Math.min clamps an index past the end to an
         * append. For example, with left [A, B] and right [A, X, B], where X is only on the
         * opposite side, index 1 gives [A, X, B].
         */
        protected List<Object> mergeChildren(Collection<?> leftChildren, Collection<?> rightChildren)
        {
            final List<Object> left = toMatches(leftChildren);
            final List<Object> right = toMatches(rightChildren);

            for (int index : diffIndices(left, right))
            {
                if (right.get(index) instanceof Match && source.getObject((Match) right.get(index)) == null)
                    left.add(Math.min(index, left.size()), right.get(index));
            }

            return left;
        }

        /**
         * Returns the base image unchanged when it is null or when no overlay applies; otherwise
         * it composes the base image with the overlay URL.
         */
        protected Object overlayImage(Object object, Object image)
        {
            if (image != null)
            {
                final URL url = getOverlayUrl(object);

                if (url != null)
                    return new OverlayImage(Arrays.asList(image, url));
            }

            return image;
        }

        protected URL getOverlayUrl(Object object)
        {
            URL url = null;

            // Same priority as the colors, with conflict first; getResource returns null for a
            // missing icon, which leaves the image without an overlay.
            if (isConflict(object))
                url = getClass().getResource("/icons/full/ovr/conflict.gif");
            else if (isAdded(object))
                url = getClass().getResource("/icons/full/ovr/added.gif");
            else if (isRemoved(object))
                url = getClass().getResource("/icons/full/ovr/removed.gif");
            else if (isChanged(object))
                url = getClass().getResource("/icons/full/ovr/changed.gif");

            return url;
        }

        /**
         * EObjects that have a Match are replaced by it; non-EObjects and unmatched EObjects are
         * kept as they are, in the same order.
         */
        List<Object> toMatches(Collection<?> elements)
        {
            return elements.stream()
                    .map(element ->
                    {
                        if (element instanceof EObject)
                        {
                            final Match match = ComparisonAdapterFactory.this.comparison.getMatch((EObject) element);

                            if (match != null)
                                return match;
                        }

                        // Inputs are expected to be model objects, never matches already; this is
                        // checked only when assertions are enabled.
                        assert !(element instanceof Match);
                        return element;
                    })
                    .collect(Collectors.toList());
        }

        <E> int[] diffIndices(List<E> a, List<E> b)
        {
            final Equivalence<Object> equivalence = getEquivalence();

            // The returned indices serve both as positions in b and as insertion points in a,
            // through mergeChildren.
            return ListDiffs.insertionIndices(b, ListDiffs.diff(a, b, equivalence), equivalence);
        }
    }

    /**
     * Composite of the base image and one overlay drawn in its top-right corner.
     */
    private static class OverlayImage extends ComposedImage
    {
        public OverlayImage(Collection<?> images)
        {
            super(images);
        }

        @Override
        public List<Point> getDrawPoints(Size size)
        {
            final Point overlay = new Point();
            // Both points start at 0,0; the overlay moves to eight pixels before the right edge,
            // so a width of 16 draws it at x 8.
            overlay.x = size.width - 8;

            return Arrays.asList(new Point(), overlay);
        }
    }
}
