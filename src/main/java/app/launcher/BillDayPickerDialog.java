/*
 * Shows a dialog of day buttons numbered 1 to 31, titled with the given text; tapping a day hands
 * it to the KeyPredicate listener and closes the dialog. build inflates the layout and calls
 * addDayButtons to fill its table, with one DayClickListener per day.
 */
package app.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

class BillDayPickerDialog extends BaseDialogFragment {
	
	private Context context;
	private String currentText;
	private int startDay;
	
	KeyPredicate listener;

	public BillDayPickerDialog() {
	}
	
	public BillDayPickerDialog(Context context, String currentText, int startDay, KeyPredicate listener) {
		this.context = context;
		this.currentText = currentText;
		this.listener = listener;
		this.startDay = startDay;
	}
	
	/**
	 * Each instance remembers one day number from 1 to 31.
	 */
	final class DayClickListener implements OnClickListener {

		int day;
		
		private DayClickListener(int d) {
			this.day = d;
		}
			
		@Override
		public void onClick(View arg0) {
			// The boolean returned by accept is ignored, and the listener runs before the dialog
			// is dismissed.
			listener.accept(day);
			
			dismiss();
		}
	}
	
	@Override
	protected Builder build(Builder builder) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.calendar_bill_day, null);
		addDayButtons(v);
		
		builder.setView(v);
		builder.setTitle(this.currentText);

		return builder;
	}
	
	private void addDayButtons(ViewGroup v) {
		TableLayout dayButtons = ((TableLayout)v.findViewById(R.id.radGroup_startDay));
		TableRow tableRow;
		int index;
		for (int i = 0; i < 5; i++) {
			tableRow = new TableRow(getActivity());
			for (int j = 1; j < 8; j++) {
				index = i * 7 + j;
				// Five rows of seven produce indexes 1 to 35; this check drops 32 to 35, so the
				// fifth row holds only 29, 30 and 31.
				if (index < 32) {
					TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.calendar_bill_one_date_text, null);
					textView.setText(String.valueOf(index));
					textView.setOnClickListener(new DayClickListener(index));
					tableRow.addView(textView);
				}
			}
			dayButtons.addView(tableRow);
		}
	}
	
}
