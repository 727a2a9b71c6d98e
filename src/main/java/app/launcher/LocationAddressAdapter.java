/*
 * Lists a location's type-1 address entries in rows with edit and delete buttons, and runs an
 * add/edit dialog whose text is checked and then handed to a LocationAddressProcessor. The adapter
 * passes itself to the processor as the AddressResultListener, so onAddressResult closes the flow:
 * on Success it appends or updates the entry, and otherwise it shows feedback. Shared state ties
 * the steps together. editingEntry, editIndex and mode are set before showEditDialog,
 * dismissAllowed goes along with every setDialogShowing call, and locationLookup is kept so
 * dismissEditor can cancel it.
 */
package app.launcher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.LocationEntry;

import java.util.LinkedList;

public class LocationAddressAdapter extends ActivityListAdapter implements AddressResultListener {

	/**
	 * Stays -1 until a row's edit button is pressed. onAddressResult writes back only when it is a
	 * valid index into items.
	 */
	private int editIndex = -1;

	private EditMode mode = EditMode.Edit;
	private LocationEntry editingEntry;

	public AlertDialog editDialog;
	/**
	 * Cleared when OK is pressed or a failure result arrives, and set again on Success or cancel.
	 * It is forwarded to LocationSetupUtil together with the dialog.
	 */
	private boolean dismissAllowed = true;
	private Location location;
	private android.location.Location currentLocation;
	private LocationAddressProcessor locationLookup;

	private ActivityType analyticsCategory;

	public enum EditMode {
		Add,
		Edit;
	}

	public enum AddressResult {
		Success,
		No_Internet,
		Empty_Address,
		No_Address,
		No_Location_service,
		No_Location_service_mode,
		Invalid_Address,
		Address_In_Use,
		Current_Address_Not_available
	}

	public interface OnAddressDoneListener {
		void onDone();
	}

	public class AddressViewHolder extends ItemLabelHolder {
		private ImageView editView;
		private View deleteView;

		protected AddressViewHolder() {
			super();
		}

	}
	
	/**
	 * Only entries of type 1 are copied into a new LinkedList, so other entry types never appear
	 * as rows. A null location gives an empty list.
	 */
	public LocationAddressAdapter(Activity ctx, Location location,boolean fromSetupFlow, android.location.Location currentLocation) {
		super(ctx);
		this.items = new LinkedList<LocationEntry>();
		if(location != null){
			for (LocationEntry entry : location.getEntries()) {
				if(entry.getType() == 1){
					items.add(entry);
				}
			}
		}
		this.location = location;
		analyticsCategory = LocationControlUtil.getStartupActivity(fromSetupFlow);
		this.currentLocation = currentLocation;
	}

	/**
	 * Cancels a pending lookup, then dismisses the dialog if it is showing. Otherwise it passes
	 * the dialog to setDialogShowing with both flags true.
	 */
	public void dismissEditor() {

		if (this.locationLookup != null) {
			this.locationLookup.cancel();
		}

		if (editDialog != null) {
			if (editDialog.isShowing()) {
				editDialog.dismiss();
			} else {
				LocationSetupUtil.setDialogShowing(this.editDialog, true, true);
				Logger.v("LocationAddressListViewAdapter",
						"current focus is ..." + this.editDialog);
			}

		}
	}

	public void addAddress(OnAddressDoneListener listener) {
		// At five or more entries the add is refused with a feedback dialog, and this happens
		// before the network check. With 5 addresses listed, for example, no edit dialog opens.
		if(this.items.size() >= 5){
			UiUtil.showFeedbackDialog(analyticsCategory, activity,
					R.string.location_address_limit_reached,
					R.string.text_max_location_address_allow);
			return;
		}
		if (!NetworkUtils2.isNetworkAvailable(activity)) {
			UiUtil.showMessageDialog(activity, R.string.no_internet_text);
			return;
		}
		// The new entry has type 1 and empty info. It joins items only later, through
		// appendNewEntry on a Success result.
		this.editingEntry = new LocationEntry(1, "");
		this.mode = EditMode.Add;
		showEditDialog(listener);
	}
	
	public void appendNewEntry() {
		// The entry is appended only once its info is non-empty. addAddress creates it with empty
		// info.
		if (this.editingEntry != null && !StringUtils.isEmpty(this.editingEntry.getInfo())) {
			// add the entered address to the list
			this.items.add(editingEntry);
			notifyDataSetChanged();
		}
	}

	public void removeEntry(int position) {
		this.items.remove(position);
		notifyDataSetChanged();
		// Deletion marks the location's addresses as changed. Adding through appendNewEntry does
		// not set this flag.
		this.location.isAddressChanged = true;
	}
	

	@Override
	public void onAddressResult(AddressResult result) {
		// Every result except Success leaves this false, so the feedback dialog below receives
		// false.
		dismissAllowed = false;
		int feedbackStringId = 0;
		Intent intent = null;

		switch (result) {
		case No_Internet:
			feedbackStringId = R.string.no_internet_text;
			break;
		case No_Address:
			feedbackStringId = R.string.address_exception_text;
			break;
		case Invalid_Address:
			feedbackStringId = R.string.no_address_text;
			break;
		case Empty_Address:
			feedbackStringId = R.string.address_empty_text;
			break;
		case No_Location_service:
			feedbackStringId = R.string.no_geocoder_service_text;
			// The two location-service failures also pass a location-settings intent to
			// showDialogAndStart.
			intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			break;
		case No_Location_service_mode:
			feedbackStringId = R.string.no_location_service_mode_text;
			intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			break;
		case Address_In_Use:
			feedbackStringId = R.string.address_in_use_text;
			break;
		case Current_Address_Not_available:
			feedbackStringId = R.string.no_current_address_text;
			break;
		case Success:
			dismissAllowed = true;
			if (this.mode == EditMode.Add) {
				appendNewEntry();
			} else {
				// In Edit mode, editingEntry was taken from items at editIndex. Its info is copied
				// into the item at that index only while the index is still in range.
				if (editIndex >= 0 && editIndex < items.size()) {
					((LocationEntry) items.get(editIndex)).setInfo(editingEntry.getInfo());
					notifyDataSetChanged();
				}
			}

			LocationSetupUtil.setDialogShowing(editDialog, true, dismissAllowed);
			updateWirelessLayout();
			break;
		}

		// Success leaves feedbackStringId at 0, so feedback shows only for failures. Every result,
		// Success included, is logged below under its enum name.
		if (feedbackStringId > 0) {
			LocationSetupUtil.showDialogAndStart(activity, 0, feedbackStringId, editDialog, dismissAllowed, intent);
		}

		EventLogger.logEvent(analyticsCategory, ActionType.LOCATION_ADDRESS_APPLIED, location.getName(), result.name());
	}

	public void setCurrentLocation(android.location.Location currentlocation) {
		this.currentLocation = currentlocation;
		if (this.locationLookup != null) {
			this.locationLookup.setCurrentLocation(currentlocation);
		}
	}

	@Override
	protected View createItemView(final int position, View convertView) {
		AddressViewHolder vh = null;
		// Holder pattern: a new row is inflated and its views are cached in the tag, while
		// recycled rows reuse that tag.
		if (convertView == null) {
			vh = new AddressViewHolder();
			convertView = inflater.inflate(R.layout.location_address_item, null);
			vh.label = (TextView) convertView.findViewById(R.id.address_auto_complete_id);
			vh.editView = (ImageView) convertView.findViewById(R.id.edit_address_id);
			vh.deleteView = convertView.findViewById(R.id.delete_address_id);
			convertView.setTag(vh);
		} else {
			vh = (AddressViewHolder) convertView.getTag();
			Logger.d("LocationAddressListViewAdapter", "##########" + " position:" + position + " " + "convertView != null");
		}

		final TextView autoComplete = (TextView) convertView.findViewById(R.id.address_auto_complete_id);

		// Listeners are set on every call because a recycled row may now show a different
		// position. Each listener captures the final position of this call.
		vh.editView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				autoComplete.requestFocus();
				// editingEntry is the list's own object here, not a copy.
				editingEntry = (LocationEntry) LocationAddressAdapter.this.items.get(position);
				editIndex = position;
				mode = EditMode.Edit;
				showEditDialog(null);
				EventLogger.logEvent(analyticsCategory, ActionType.EDIT_LOCATION_ADDRESS_BUTTON_PRESSED,
						location.getName());
			}
		});

		vh.deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog();
				EventLogger.logEvent(analyticsCategory, ActionType.DELETE_LOCATION_ADDRESS_BUTTON_PRESSED,
						location.getName());
			}

			/**
			 * The method pops up the dialog to warn out of deletion warning.
			 */
			private void showDeleteDialog() {
				new AlertDialog.Builder(activity)
						.setMessage("\r\n"
								+ activity.getResources().getString(R.string.location_address_delete_warning_message, location.getName())
								+ "\r\n")
						.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Removes the item at the position captured when this row was last
								// bound. It then rechecks whether the wireless-network layout
								// should show.
								removeEntry(position);
								updateWirelessLayout();
								EventLogger.logEvent(analyticsCategory, ActionType.LOCATION_ADDRESS_DELETE_OK_PRESSED, location.getName());
							}
						}).setNegativeButton(activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								EventLogger.logEvent(analyticsCategory, ActionType.LOCATION_ADDRESS_DELETE_CANCEL_PRESSED, location.getName());
							}
						}).create().show();
			}

		});

		String address = ((LocationEntry) items.get(position)).getInfo();
		// An address equal to the placeholder title, ignoring case, is shown as a hint with empty
		// text.
		if (address.equalsIgnoreCase(activity.getResources().getString(R.string.location_mapping_address_title))) {
			vh.label.setHint(address);
			vh.label.setText("");
		} else {
			vh.label.setText(address);
		}
		Logger.v("LocationAddressListViewAdapter", "location address " + position + " is inited: " + address);

		return convertView;
	}

	/**
	 * Does nothing when editingEntry is null. The entry's current info is captured as the original
	 * address that validateInput compares against.
	 */
	private void showEditDialog(final OnAddressDoneListener listener) {
		if (this.editingEntry != null) {

			final String info = this.editingEntry.getInfo();
			String title;

			View view = activity.getLayoutInflater().inflate(R.layout.alert_dialog_autocomplete_view, null);

			// Set an EditText for dialog
			final AutoCompleteTextView input = (AutoCompleteTextView) view.findViewById(R.id.input_address_id);
			bindInput(input, info);

			if (this.mode == EditMode.Add) {
				title = activity.getString(R.string.location_address_mapping);
			} else {
				title = activity.getString(R.string.location_edit_address);
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(activity);

			alert.setTitle(title).setView(view).setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The dismiss flag is cleared and passed on before validation. A Success
					// result, a cancel or an unchanged address is what sets dismissal back to
					// true.
					dismissAllowed = false;
					LocationSetupUtil.setDialogShowing(editDialog, false, dismissAllowed);

					// A lookup starts only when validateInput returns true. Failing paths there
					// have already raised their own feedback, or the wifi scan dialog.
					if (validateInput(input, info)) {
						lookupAddress(input);

					}

					EventLogger.logEvent(analyticsCategory, ActionType.LOCATION_ADDRESS_OK_PRESSED, location.getName());

				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					cancelEdit(dialog, listener);
				}
			});

			// Back and outside-touch cancels take the same path as the cancel button.
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancelEdit(dialog, listener);
				}

			});

			// The dialog must exist before focusInput runs, because focusInput changes the
			// dialog's window.
			editDialog = alert.create();
			focusInput(input);
			editDialog.show();

		}
	}

	public boolean isDialogShowing() {
		return this.editDialog != null && this.editDialog.isShowing();
	}

	private void cancelEdit(DialogInterface dialog, OnAddressDoneListener listener) {
		dismissAllowed = true;
		LocationSetupUtil.setDialogShowing(editDialog, true, dismissAllowed);
		dialog.dismiss();
		EventLogger.logEvent(analyticsCategory, ActionType.LOCATION_ADDRESS_CANCEL_PRESSED, location.getName());
		// The done listener is called only for a cancelled add. Edits, and adds that end in
		// Success, do not call it here.
		if (this.mode == EditMode.Add && listener != null) {
			listener.onDone();
		}
	}

	private void focusInput(AutoCompleteTextView input) {

		input.requestFocus();
		// Clearing these window flags lets the dialog's field take focus and the soft keyboard.
		// The keyboard starts visible in Edit mode and hidden in Add mode.
		this.editDialog
				.getWindow()
				.clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		editDialog
				.getWindow()
				.setSoftInputMode(
						this.mode == EditMode.Edit ? WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
								: WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	private AutoCompleteTextView bindInput(final AutoCompleteTextView input, String info) {
		// Empty info shows the placeholder title as a hint. Existing info is filled in with the
		// cursor placed at its end.
		if (StringUtils.isEmpty(info)) {

			input.setHint(activity.getResources().getString(R.string.location_mapping_address_title));

		} else {

			input.setText(info);
			input.setSelection(info.length());
		}

		input.setAdapter(new PlacesAutoCompleteAdapter(activity, R.layout.list_item));

		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any change to the text clears the hint. This matters to validateInput, which
				// checks whether a hint remains.
				input.setHint(""); // clear hint if user input something
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				String str = (String) adapterView.getItemAtPosition(position);

				if (str != null) {
					input.setText(str);
					input.setSelection(str.length());
				}

				EventLogger.logEvent(analyticsCategory, ActionType.LOCATION_ADDRESS_AUTO_COMPLETE_PRESSED, location.getName());
			}
		});

		return input;

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private boolean validateInput(AutoCompleteTextView input, String originalAddress) {
		final Context context = this.activity;
		boolean isValid = false;

		String address = input.getText().toString().trim();

		// When the field is empty on API 18 or later, wifi is on and scanning is not always
		// available, the wifi scan dialog is shown instead of running any of the checks below.
		boolean needScanForCSS = StringUtils.isEmpty(address) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				&& NetworkUtils3.isWifiEnabled(context.getApplicationContext())
				&& !((WifiManager) this.activity.getSystemService(Activity.WIFI_SERVICE)).isScanAlwaysAvailable();

		if (needScanForCSS) {
			LocationSetupUtil.showWifiScanDialog(this.activity, false);
		} else {

			CharSequence hintChar = input.getHint();
			String hint = hintChar != null ? hintChar.toString() : null;

			Logger.v("LocationAddressListViewAdapter", "Input Address: " + address);

			// An empty field is an error in Edit mode, but in Add mode only when no hint remains.
			// In Add mode with the placeholder hint still shown and nothing typed, this branch and
			// the next are both skipped. The empty address then goes on to the network and
			// location checks.
			if (StringUtils.isEmpty(address) && (this.mode == LocationAddressAdapter.EditMode.Add && StringUtils.isEmpty(hint) || this.mode == EditMode.Edit)) {

				onAddressResult(LocationAddressAdapter.AddressResult.Empty_Address);

			} else if (!StringUtils.isEmpty(address) && address.equalsIgnoreCase(originalAddress)) {
				// An address equal to the original, ignoring case, needs no lookup. The dialog is
				// allowed to close and false is returned.
				LocationSetupUtil.setDialogShowing(this.editDialog, true, true);

				Logger.v("LocationAddressListViewAdapter", "Address: " + address + "didn't change at all, return directly...");

			} else if (!NetworkUtils2.isNetworkAvailable(activity)) {
				// Network is checked before location services, so a device missing both reports
				// No_Internet only.
				Logger.w("LocationAddressListViewAdapter", "no connection, popup warning message!");
				onAddressResult(LocationAddressAdapter.AddressResult.No_Internet);
			} else if (!LocationSetupUtil.isLocationEnabled()) {

				onAddressResult(LocationAddressAdapter.AddressResult.No_Location_service);

			} else if (!LocationSetupUtil.isLocationModeOn(context)) {

				onAddressResult(LocationAddressAdapter.AddressResult.No_Location_service_mode);
			} else {
				isValid = true;
			}

		}

		return isValid;
	}

	private void lookupAddress(AutoCompleteTextView input) {
		// The adapter's list is written into the location before the lookup, together with the
		// location's entries of other types, so the processor works on the current entries.
		LinkedList<LocationEntry> merged = new LinkedList<LocationEntry>();
		for (LocationEntry entry : this.location.getEntries()) {
			if (entry.getType() != 1) {
				merged.add(entry);
			}
		}
		for (Object item : this.items) {
			merged.add((LocationEntry) item);
		}
		// Entries of other types come first, then the adapter's rows in list order. The location's
		// entry list is replaced before the processor is created.
		this.location.setEntries(merged);
		String address = input.getText().toString();
		// The processor receives the editing entry, the mode and this adapter, which then gets the
		// outcome in onAddressResult.
		this.locationLookup = new LocationAddressProcessor(activity, address, location, editingEntry, currentLocation, this, mode);
		this.locationLookup.start();
	}

	/**
	 * Shows the wireless-network chooser only while no addresses are listed. If the activity has
	 * no such view, nothing changes.
	 */
	public void updateWirelessLayout() {
		LinearLayout networkLayout = (LinearLayout) this.activity.findViewById(R.id.choose_wireless_network_id);

		if (networkLayout != null) {
			if (this.items == null || this.items.size() == 0) {
				networkLayout.setVisibility(LinearLayout.VISIBLE);
			} else {
				networkLayout.setVisibility(LinearLayout.GONE);
			}
		}
	}

}
