/*
 * Concrete dialog whose title comes from the "title" and "titleVariable" params and whose icon
 * comes from the "titleIcon" drawable name, falling back to a built-in icon when that is empty;
 * its body adds no views.
 */
package app.launcher;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zenvolio.mobilemd.R;

public class MobieGramOnBoardDialog extends CustomizedOnBoardDialog {

	public MobieGramOnBoardDialog(Activity context, ActionListener listener) {
		super(context, listener);
	}

	public MobieGramOnBoardDialog(Activity context, ActionListener listener,
			int theme) {
		super(context, listener, theme);
	}

	@Override
	public String getTitle() {
		return resolveTextWithVariable(params.get("title"),
				params.get("titleVariable"));
	}

	@Override
	public int getTitleIcon() {
		String icon = params.get("titleIcon");
		return StringUtils.isEmpty(icon) ? R.drawable.ic_mobie : getIconResId(icon);
	}

	@Override
	public void populateBody(LayoutInflater inflater, LinearLayout container) {
	}
}
