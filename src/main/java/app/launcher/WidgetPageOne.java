/*
 * Sets up the first widget page: it supplies a fixed list of two predefined widgets, its page id
 * 0, background key, request code 11, page type 2 and widget map from LauncherModel to the shared
 * WidgetPageController logic.
 */
package app.launcher;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import com.zenvolio.mobilemd.R;

import java.util.ArrayList;
import java.util.List;

public class WidgetPageOne extends WidgetPageController {

	/**
	 * Static, so every instance shares one list, filled once when the class loads.
	 */
	private static List<WidgetInfo> widgets = new ArrayList<WidgetInfo>();
	static {
		// Each entry names a package and a provider component, then numeric arguments and a
		// preview drawable; both entries span 4 by 1.
		widgets.add(new WidgetInfo("com.zenvolio.mobilemd", "com.zenvolio.mobilemd/com.zenvolio.mobilemd.widget.TTNWidgetProvider", 0, 0,
				R.drawable.preview, 1).withSpan(new int[] { 4, 1 }));
		widgets.add(new WidgetInfo("flipboard.app", "flipboard.app/flipboard.widget.FlipboardWidgetSmall", 0,
				1, R.drawable.ic_flipboard_41, 0).withSpan(new int[] { 4, 1 }));
	}

	@Override
	protected String getLogTag() {
		return "WidgetPageOneHelper";
	}

	@Override
	protected List<WidgetInfo> getPredefinedWidgets() {
		return widgets;
	}

	@Override
	protected int getPageId() {
		return 0;
	}

	@Override
	protected String getBackgroundKey() {
		return "WidgetPageOneBgUri";
	}

	@Override
	protected int getRequestId() {
		return 11;
	}

	@Override
	protected SparseArray<WidgetInfo> getPredefinedWidgetMap() {
		return LauncherModel.getInstance(context).getPageOne();
	}

	WidgetPageOne(Activity activity, View rootView) {
		// The 0 given to the superclass matches getPageId.
		super(activity, rootView, 0);
	}

	@Override
	protected int getPageType() {
		return 2;
	}

	@Override
	protected String getEventName() {
		return "WidgetOnePage";
	}

}
