package app.compare;

/**
 * Labels of an item provider beyond {@link org.eclipse.emf.edit.provider.IItemLabelProvider}.
 */
public interface ItemProviderDelegate {

	String getQualifiedText(Object object);

	String getTextFor(Object object, Object feature);

	Object getImageFor(Object object, Object feature);
}
