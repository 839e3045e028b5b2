/*
 * Gives EObjects comparison ids: null or proxy input yields null, and anything else goes through
 * an inner type switch whose overridden cases for projects, facets, style preferences and version
 * histories try a specific id first, then defer to the inherited case.
 */
package app.compare;

import net.dalvavo.project.Facet;
import net.dalvavo.project.Project;
import net.dalvavo.project.ProjectPackage;
import net.dalvavo.project.StylePreferenceContainer;
import net.dalvavo.project.StylePreferences;
import net.dalvavo.project.VersionHistory;
import net.dalvavo.project.j;

import org.eclipse.emf.ecore.EObject;

public class ObjectIdFunction extends AbstractIdProvider {

	private final TypeSwitch2<String> typeSwitch = new IdTypeSwitch();

	public String idOf(EObject object) {
		return (object == null || object.eIsProxy()) ? null : this.typeSwitch.doSwitch(object);
	}

	@Override
	public String apply(EObject input) {
		return this.idOf(input);
	}

	private class IdTypeSwitch extends TypeSwitch2<String> {

		public String projectId(Project e) {

			// Only a project with a null cag() for which j.z returns that same project gets the
			// constant id.
			if ((e.cag() == null) && j.z(e) == e) {
				return "<ROOT_PROJECT>";
			}

			// super reaches TypeSwitch2's caseProject, not the override below; calling caseProject
			// on this would recurse endlessly, and the same holds for the other three methods.
			return super.caseProject(e);
		}

		public String facetId(Facet e) {

			// A null attribute value falls back to the inherited case, as in historyId.
			final String attributeId = attributeId(e, ProjectPackage.a.lHC);
			if (attributeId != null) {
				return attributeId;
			}

			return super.caseFacet(e);
		}

		public String stylePreferencesId(StylePreferences e) {

			if (e.eContainer() instanceof StylePreferenceContainer) {
				return fragmentId(e);
			} else {
				return super.caseStylePreferences(e);
			}
		}

		public String historyId(VersionHistory e) {

			final String attributeId = attributeId(e, ProjectPackage.a.lHT);
			if (attributeId != null) {
				return attributeId;
			}

			return super.caseVersionHistory(e);
		}

		//
		// Overrides
		//

		@Override
		public String caseVersionHistory(VersionHistory object) {
			return this.historyId(object);
		}
		
		@Override
		public String caseStylePreferences(StylePreferences object) {
			return this.stylePreferencesId(object);
		}

		@Override
		public String caseFacet(Facet object) {
			return this.facetId(object);
		}
		
		@Override
		public String caseProject(Project object) {
			return this.projectId(object);
		}

	}
}
