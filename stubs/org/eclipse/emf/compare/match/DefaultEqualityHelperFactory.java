/* Stand-in for EMF Compare (org.eclipse.emf.compare.match.DefaultEqualityHelperFactory), written for this project: only what the project calls. */
package org.eclipse.emf.compare.match;
import com.google.common.cache.CacheBuilder;
import org.eclipse.emf.compare.utils.EqualityHelper;
import org.eclipse.emf.compare.utils.IEqualityHelper;
public class DefaultEqualityHelperFactory implements IEqualityHelperFactory {
	public IEqualityHelper createEqualityHelper() {
		return new EqualityHelper(EqualityHelper.createDefaultCache(getCacheBuilder()));
	}
	public CacheBuilder<Object, Object> getCacheBuilder() {
		return CacheBuilder.newBuilder().maximumSize(10000);
	}
}
