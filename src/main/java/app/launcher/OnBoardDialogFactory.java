/*
 * Creates the dialogs and keeps the most recent one in the public static lastDialog. The power
 * category picks the theme: H uses the base class's default on-board style, and any other category
 * uses the mobiegram_dialog_theme style. launchLauncherCheck schedules the "eca.LAUNCHER_CHECK"
 * action with a delay of 5 * 60 * 1000.
 */
package app.launcher;

import android.app.Activity;
import android.content.Context;

import com.zenvolio.mobilemd.R;

import app.launcher.ConditionKeys.PowerCategory;

public final class OnBoardDialogFactory {
	public static CustomizedOnBoardDialog lastDialog;
	
	public static CustomizedOnBoardDialog create(final Activity activity,
			OnBoardType type, PowerCategory powerCategory,
			CustomizedOnBoardDialog.ActionListener listener) {
		CustomizedOnBoardDialog dialog = createDialog(activity, type,
				powerCategory, listener);
		if (dialog != null) {
			// Overwritten on each create, so it holds only the latest dialog.
			lastDialog = dialog;
		}
		return dialog;
	}

	private static CustomizedOnBoardDialog createDialog(final Activity activity,
			OnBoardType type, PowerCategory powerCategory,
			CustomizedOnBoardDialog.ActionListener listener) {
		CustomizedOnBoardDialog cDialog = new MobieGramOnBoardDialog(activity,
				listener, R.style.mobiegram_dialog_theme);
		
		if (PowerCategory.H == powerCategory) {
			cDialog = new MobieGramOnBoardDialog(activity, listener);
		}
		return cDialog;
	}

	public static void launchLauncherCheck(Context context) {
		EventUtil.scheduleAction(context, "eca.LAUNCHER_CHECK", 5 * 60 * 1000);
	}
}
