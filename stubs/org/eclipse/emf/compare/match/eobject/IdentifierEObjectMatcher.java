/* Stand-in for EMF Compare (org.eclipse.emf.compare.match.eobject.IdentifierEObjectMatcher), written for this project: only what the project calls. */
package org.eclipse.emf.compare.match.eobject;
import com.google.common.base.Function;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.ComparePackage;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
public class IdentifierEObjectMatcher implements IEObjectMatcher {
	private final Function<EObject, String> idComputation = new DefaultIDFunction();
	public void createMatches(Comparison comparison, Iterator<? extends EObject> leftEObjects,
			Iterator<? extends EObject> rightEObjects, Iterator<? extends EObject> originEObjects, Monitor monitor) {
		Map<String, Match> byID = new HashMap<>();
		Map<EObject, Match> byObject = new IdentityHashMap<>();
		List<Match> matches = new ArrayList<>();
		List<Iterator<? extends EObject>> sides = List.of(leftEObjects, rightEObjects, originEObjects);
		List<EReference> features = List.of(ComparePackage.Literals.MATCH__LEFT, ComparePackage.Literals.MATCH__RIGHT,
				ComparePackage.Literals.MATCH__ORIGIN);
		for (int i = 0; i < 3; i++) {
			for (Iterator<? extends EObject> it = sides.get(i); it.hasNext();) {
				EObject eObject = it.next();
				String id = idComputation.apply(eObject);
				Match match = id == null ? null : byID.get(id);
				if (match == null || match.eGet(features.get(i)) != null) {
					match = CompareFactory.eINSTANCE.createMatch();
					matches.add(match);
					if (id != null) {
						byID.put(id, match);
					}
				}
				match.eSet(features.get(i), eObject);
				byObject.put(eObject, match);
			}
		}
		for (Match match : matches) {
			EObject side = match.getLeft() != null ? match.getLeft() : match.getRight() != null ? match.getRight() : match.getOrigin();
			Match parent = byObject.get(side.eContainer());
			if (parent == null || parent == match || EcoreUtil.isAncestor(match, parent)) {
				comparison.getMatches().add(match);
			} else {
				parent.getSubmatches().add(match);
			}
		}
	}
	public static class DefaultIDFunction implements Function<EObject, String> {
		public String apply(EObject input) {
			String id = EcoreUtil.getID(input);
			Resource resource = input.eResource();
			if (id == null && resource instanceof XMLResource) {
				id = ((XMLResource)resource).getID(input);
			}
			return id;
		}
	}
}
