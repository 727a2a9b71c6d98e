/*
 * Serves as a widget page driven by an inherited pageId: the background key, request code and
 * LauncherModel page are chosen from it, and it has no predefined widget list.
 */
package app.launcher;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import java.util.List;

public class WidgetPageTemplate extends WidgetPageController {

	@Override
	protected String getLogTag() {
		return "WidgetPageTemplateHelper";
	}

	@Override
	protected List<WidgetInfo> getPredefinedWidgets() {
		return null;
	}

	@Override
	protected int getPageId() {
		return pageId;
	}

	@Override
	protected String getBackgroundKey() {
		// pageId 0, 1 and 2 map to the One, Two and Three keys; any other value keeps the
		// page-three key.
		String backgroundKey = "WidgetPageThreeBgUri";
		switch (pageId) {
		case 0:
			backgroundKey = "WidgetPageOneBgUri";
			break;
		case 1:
			backgroundKey = "WidgetPageTwoBgUri";

			break;
		case 2:
			backgroundKey = "WidgetPageThreeBgUri";

			break;
		default:
			break;
		}

		return backgroundKey;
	}

	@Override
	protected int getRequestId() {
		// Uses the same mapping as the background key: 0→11, 1→12, 2→13, and any other value gives
		// 13.
		int requestId = 13;
		switch (pageId) {
		case 0:
			requestId = 11;
			break;
		case 1:
			requestId = 12;
			break;
		case 2:
			requestId = 13;
			break;
		default:
			break;
		}
		return requestId;
	}

	@Override
	protected SparseArray<WidgetInfo> getPredefinedWidgetMap() {
		return LauncherModel.getInstance(context).getPage(pageId);
	}

	WidgetPageTemplate(Activity activity, View rootView, int pageId) {
		// The superclass receives pageId minus 2, so a page given 4 is passed 2.
		super(activity, rootView, pageId - 2);
	}

}
