/*
 * Sets up the second widget page: it supplies two predefined widgets, page id 1, its background
 * key, request code 12, page type 3 and the widget map from LauncherModel to WidgetPageController.
 */
package app.launcher;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import com.zenvolio.mobilemd.R;

import java.util.ArrayList;
import java.util.List;

public class WidgetPageTwo extends WidgetPageController {

	/**
	 * Static, so the list is built once when the class loads and every instance shares it.
	 */
	private static List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();
	static {
		widgets.add(new WidgetInfo("com.soundcloud.android", "com.soundcloud.android/com.soundcloud.android.playback.service.PlayerAppWidgetProvider",
				0, 0, R.drawable.ic_soundcloud_41, 0).withSpan(new int[] { 4, 1 }));
		// Unlike the first entry's 4 by 1 span, this widget asks for 4 by 2 cells.
		widgets.add(new WidgetInfo("com.fivemobile.thescore", "com.fivemobile.thescore/com.fivemobile.thescore.widget.LeagueWidgetProvider",
				0, 1, R.drawable.ic_myscore_42, 0).withSpan(new int[] { 4, 2 }));
	}

	@Override
	protected String getLogTag() {
		return "WidgetPageTwoHelper";
	}

	@Override
	protected List<WidgetInfo> getPredefinedWidgets() {
		return widgets;
	}

	@Override
	protected int getPageId() {
		return 1;
	}

	@Override
	protected String getBackgroundKey() {
		return "WidgetPageTwoBgUri";
	}

	@Override
	protected int getRequestId() {
		return 12;
	}

	@Override
	protected SparseArray<WidgetInfo> getPredefinedWidgetMap() {
		return LauncherModel.getInstance(context).getPageTwo();
	}

	WidgetPageTwo(Activity activity, View rootView) {
		// The 1 given to the superclass matches getPageId.
		super(activity, rootView, 1);
	}

	@Override
	protected int getPageType() {
		// Page type 3 sits between the first widget page's 2 and the third widget page's 4.
		return 3;
	}

	@Override
	protected String getEventName() {
		return "WidgetTwoPage";
	}

}
