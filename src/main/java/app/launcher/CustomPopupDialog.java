/*
 * Wraps a cancelable alert dialog around an inflated custom layout with a fixed title and icon. It
 * exposes the layout's action button, two text views and middle button row so callers can fill
 * them in. Listeners go onto the shared builder, so they only reach the dialog if added before the
 * first show.
 */
package app.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

public class CustomPopupDialog {

	public final AlertDialog.Builder builder;

	public View contentView;

	private AlertDialog dialog;

	public CustomPopupDialog(Context context) {
		builder = new AlertDialog.Builder(context);
		// Inflated with a null parent, so the layout's root params are not applied against any
		// container here.
		contentView = LayoutInflater.from(context).inflate(R.layout.main_dialog, null);
		builder.setView(contentView);
		builder.setCancelable(true);
		builder.setTitle(R.string.mobie_tip);
		builder.setIcon(R.drawable.ic_launcher);
	}

	public Button getActionButton() {
		return (Button) contentView.findViewById(R.id.action_button_id);
	}

	public TextView getText1View() {
		return (TextView) contentView.findViewById(R.id.custom_pop_text1_id);
	}

	public LinearLayout getMiddleButtonLayout() {
		return (LinearLayout) contentView.findViewById(R.id.mobie_tips_dialog_middle_btn_layout_id);
	}

	public TextView getText2View() {
		return (TextView) contentView.findViewById(R.id.custom_pop_text2_id);
	}

	public void setPositiveListener(DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(R.string.ok_got_it, listener);
	}

	public void setCancelListener(DialogInterface.OnCancelListener listener) {
		builder.setOnCancelListener(listener);
	}

	public void show() {
		// The dialog is created on the first show and reused afterwards, so each later show
		// redisplays that same instance.
		if (dialog == null) {
			dialog = builder.create();
		}
		dialog.show();
	}

	public void dismiss() {
		// Before any show there is no dialog yet, so dismiss does nothing.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
