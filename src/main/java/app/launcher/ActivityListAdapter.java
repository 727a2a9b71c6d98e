/*
 * Supplies a BaseAdapter over a raw List tied to an Activity, and leaves only row view creation to
 * subclasses through createItemView. Each constructor caches a LayoutInflater built from the
 * activity. getCount and getItem read the items list directly, so a subclass using the
 * one-argument constructor must assign items before the adapter is queried.
 */
package app.launcher;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public abstract class ActivityListAdapter extends BaseAdapter{
	
	protected LayoutInflater inflater;
	protected List items;
	protected Activity activity;
	
	public class ItemLabelHolder {
		public TextView label;

		protected ItemLabelHolder() {
		}
	}
	
	public ActivityListAdapter(Activity activity){
		bindActivity(activity);
	}

	private void bindActivity(Activity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}


	public ActivityListAdapter(Activity activity, List items) {
		bindActivity(activity);
		this.items = items;
	}
	

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an item's id shifts whenever an earlier item is inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
	return createItemView(position, convertView);
}

	protected abstract View createItemView(int position, View convertView);

}
