/*
 * Sets up the third widget page with page id 2, its background key, request code 13, page type 4,
 * no predefined widget list and the widget map from LauncherModel.
 */
package app.launcher;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import java.util.List;

public class WidgetPageThree extends WidgetPageController {

	@Override
	protected String getLogTag() {
		return "WidgetPageThreeHelper";
	}

	@Override
	protected List<WidgetInfo> getPredefinedWidgets() {
		// A null list means this page has no predefined widgets.
		return null;
	}

	@Override
	protected int getPageId() {
		return 2;
	}

	@Override
	protected String getBackgroundKey() {
		return "WidgetPageThreeBgUri";
	}

	@Override
	protected int getRequestId() {
		return 13;
	}

	@Override
	protected SparseArray<WidgetInfo> getPredefinedWidgetMap() {
		return LauncherModel.getInstance(context).getPageThree();
	}

	WidgetPageThree(Activity activity, View rootView) {
		// The 2 given to the superclass matches getPageId.
		super(activity, rootView, 2);
	}

	@Override
	protected int getPageType() {
		return 4;
	}

	@Override
	protected String getEventName() {
		return "WidgetThreePage";
	}

}
