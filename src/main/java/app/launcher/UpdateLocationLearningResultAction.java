/*
 * Marks a location-learning record as SENT, identifying it from a pipe-separated state string in
 * the event parameters.
 */
package app.launcher;

import com.zenvolio.mobilemd.location.domain.LocationAddressLearningInfo;

import java.util.Map;

public class UpdateLocationLearningResultAction implements EventAction {

	@Override
	public void execute(EventContext ctx, Map<String, String> attrs) {
		String state = ctx.getParams().get(ConditionKeys.StateKey.state.name());

		// A missing or empty state stops the action before any parsing.
		if (StringUtils.isEmpty(state)) {
			Logger.d("UpdateLocationLearningResultAction", "Invalid alert state.");
			return;
		}

		// split takes a regex, so the pipe is escaped to split on a literal '|'.
		String[] splitedState = state.split("\\|");

		AddressLocation alertInfo = new AddressLocation(splitedState);

		LocationAddressLearningInfo learningInfo = new LocationAddressLearningInfo(alertInfo.getLocationId(),
				alertInfo.getAddressId(), alertInfo.getSsid(), alertInfo.getLearningType(),
				LocationAddressLearningInfo.LocationAddressLearningState.SENT.ordinal());

		boolean updated = ComponentFactory.getComponent(LocationCaptureDataAccess.class).updateLocationLearningInfo(learningInfo);

		// A failed update is only logged; the action neither retries nor throws.
		if (!updated) {
			Logger.w("UpdateLocationLearningResultAction", "Update learning info is not successful.");
		}

	}
}
