/*
 * Derives IDs for non-proxy objects by dispatching on their type through an inner switch. An
 * ExtraInfo is named after its owner's ID plus /extraInfo. Preferences held directly in a
 * PreferenceContainer use their fragment ID. When these conditions fail, the inherited case result
 * is used, and other types get whatever the inherited switch returns.
 */
package app.compare;

import net.dalvavo.model.extension.ExtraInfo;
import net.dalvavo.model.extension.Preferences;
import net.dalvavo.project.PreferenceContainer;

import org.eclipse.emf.ecore.EObject;

public class ModelExtraIdProvider extends AbstractIdProvider {
	private final TypeSwitch<String> typeSwitch = new IdSwitch();

	public String idOf(EObject eObject) {
		String result = null;

		if (eObject != null && !eObject.eIsProxy()) {
			result = typeSwitch.doSwitch(eObject);
		}

		return result;
	}

	@Override
	public String apply(EObject input) {
		return idOf(input);
	}

	private class IdSwitch extends TypeSwitch<String> {

		public String extraInfoId(ExtraInfo object) {
			String result = getID(object.getOwner());

			if (result != null) {
				result = result + "/" + "extraInfo";
			} else {
				result = super.caseExtraInfo(object);
			}

			return result;
		}

		public String preferencesId(Preferences object) {
			String result;
			EObject c = object.eContainer();

			if (c instanceof PreferenceContainer) {
				result = fragmentId(object);
			} else {
				result = super.casePreferences(object);
			}

			return result;
		}

		/**
		 * These overrides send the switch's case methods to the ID logic above, whose fallbacks
		 * call the inherited cases directly so they do not loop back here.
		 */
		@Override
		public String casePreferences(Preferences object) {
			return preferencesId(object);
		}

		@Override
		public String caseExtraInfo(ExtraInfo object) {
			return extraInfoId(object);
		}
	}
}
