/*
 * Gives subclasses a guarded way to call the item provider they decorate. Each decorated method
 * asks decoratedAs for the interface it needs and, when the decorated provider doesn't offer it,
 * returns a neutral value instead of failing. The fallbacks are an empty list, null, an
 * unexecutable command or the object's string form. The qualified and feature-specific labels of
 * ItemProviderDelegate fall back to the plain text and image methods.
 */
package app.compare;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.IEditingDomainItemProvider;
import org.eclipse.emf.edit.provider.IItemColorProvider;
import org.eclipse.emf.edit.provider.IItemFontProvider;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;

/**
 * Abstract supertype of item provider decorators, delegating to the item provider they decorate.
 */
public abstract class ItemProviderBase {

	/**
	 * The decorated item provider of the {@code object} as a {@code type}.
	 * 
	 * @return the item provider, or {@code null} if it is not one of that type
	 */
	protected abstract <T> T decoratedAs(Object object, Class<T> type);

	/**
	 * Each subclass decides which adapter types it answers to.
	 */
	public abstract boolean isAdapterForType(Object type);

	/**
	 * An empty list, not null, lets callers iterate the children without a check.
	 */
	protected Collection<?> getDecoratedChildren(Object object) {
		final ITreeItemContentProvider provider = decoratedAs(object, ITreeItemContentProvider.class);
		return provider != null ? provider.getChildren(object) : Collections.emptyList();
	}

	protected Object getDecoratedParent(Object object) {
		final ITreeItemContentProvider provider = decoratedAs(object, ITreeItemContentProvider.class);
		return provider != null ? provider.getParent(object) : null;
	}

	protected Collection<?> getDecoratedNewChildDescriptors(Object object, EditingDomain domain, Object sibling) {
		final IEditingDomainItemProvider provider = decoratedAs(object, IEditingDomainItemProvider.class);
		return provider != null ? provider.getNewChildDescriptors(object, domain, sibling) : Collections.emptyList();
	}

	/**
	 * Returning UnexecutableCommand rather than null gives callers a command whose canExecute is
	 * false.
	 */
	protected Command createDecoratedCommand(Object object, EditingDomain domain,
			Class<? extends Command> commandClass, CommandParameter commandParameter) {
		final IEditingDomainItemProvider provider = decoratedAs(object, IEditingDomainItemProvider.class);
		return provider != null ? provider.createCommand(object, domain, commandClass, commandParameter)
				: UnexecutableCommand.INSTANCE;
	}

	protected String getDecoratedText(Object object) {
		final IItemLabelProvider provider = decoratedAs(object, IItemLabelProvider.class);
		// String.valueOf gives the object's toString, or the text null for a null object, so this
		// fallback is never null.
		return provider != null ? provider.getText(object) : String.valueOf(object);
	}

	protected Object getDecoratedImage(Object object) {
		final IItemLabelProvider provider = decoratedAs(object, IItemLabelProvider.class);
		return provider != null ? provider.getImage(object) : null;
	}

	/**
	 * Without an ItemProviderDelegate this falls to getDecoratedText, and from there possibly to
	 * the object's string form.
	 */
	protected String getDecoratedQualifiedText(Object object) {
		final ItemProviderDelegate provider = decoratedAs(object, ItemProviderDelegate.class);
		return provider != null ? provider.getQualifiedText(object) : getDecoratedText(object);
	}

	protected String getDecoratedTextFor(Object object, Object feature) {
		final ItemProviderDelegate provider = decoratedAs(object, ItemProviderDelegate.class);
		return provider != null ? provider.getTextFor(object, feature) : getDecoratedText(object);
	}

	/**
	 * Falls back to the plain image, which may itself be null when there is no label provider.
	 */
	protected Object getDecoratedImageFor(Object object, Object feature) {
		final ItemProviderDelegate provider = decoratedAs(object, ItemProviderDelegate.class);
		return provider != null ? provider.getImageFor(object, feature) : getDecoratedImage(object);
	}

	protected Object getDecoratedForeground(Object object) {
		final IItemColorProvider provider = decoratedAs(object, IItemColorProvider.class);
		return provider != null ? provider.getForeground(object) : null;
	}

	protected Object getDecoratedBackground(Object object) {
		final IItemColorProvider provider = decoratedAs(object, IItemColorProvider.class);
		return provider != null ? provider.getBackground(object) : null;
	}

	protected Object getDecoratedFont(Object object) {
		final IItemFontProvider provider = decoratedAs(object, IItemFontProvider.class);
		return provider != null ? provider.getFont(object) : null;
	}
}
