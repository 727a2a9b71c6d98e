package app.launcher;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * Address suggestions for the typed text, looked up with the platform Geocoder.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

	private static final int MAX_RESULTS = 5;

	/**
	 * Replaced as a whole by publishResults. Count and items come from here, not from the
	 * ArrayAdapter's own list.
	 */
	private List<String> results = new ArrayList<String>();
	private final Context context;

	public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public String getItem(int index) {
		return results.get(index);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			// Runs on the Filter's worker thread, so the blocking geocoder call is allowed here.
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// With a null constraint or no geocoder backend, count stays 0. The old
				// suggestions are kept, but the list is invalidated.
				if (constraint != null && Geocoder.isPresent()) {
					List<String> found = new ArrayList<String>();
					try {
						List<Address> addresses = new Geocoder(context).getFromLocationName(constraint.toString(), MAX_RESULTS);
						if (addresses != null) {
							for (Address address : addresses) {
								found.add(LocationSetupUtil.formatAddress(address));
							}
						}
					} catch (Exception e) {
						// A failed lookup, for example with no network, leaves an empty list
						// instead of an error.
						Logger.w("PlacesAutoCompleteAdapter", "No suggestions: " + e.getMessage());
					}
					filterResults.values = found;
					filterResults.count = found.size();
				}
				return filterResults;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults filterResults) {
				// Runs on the UI thread. An empty result keeps the previous list in place.
				if (filterResults != null && filterResults.count > 0) {
					results = (List<String>) filterResults.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
