/*
 * List adapter for the SSID rows. It draws each row from a map holding the network name under
 * "ssid" and a Boolean under "checked". Row views are recycled through a ViewHolder kept in the
 * view tag, which the fragment's click listener also reads.
 */
package app.launcher;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

import java.util.List;
import java.util.Map;

public class LocationSsidListAdapter extends ActivityListAdapter {

    public LocationSsidListAdapter(final Activity activity, final List items) {
        super(activity, items);
    }

    @Override
    protected View createItemView(final int position, final View convertView) {
        View view;
        ViewHolder holder;
        // A fresh view is inflated only when there is nothing to recycle; a reused view already
        // carries its holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.location_ssid_mapping_item_view, null);
            holder.label = (TextView) view.findViewById(R.id.title);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            view.setTag(holder);
            Logger.d("LocationSsidListViewAdapter", "########## position:" + position + " convertView == null");
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
            Logger.d("LocationSsidListViewAdapter", "########## position:" + position + " convertView != null");
        }
        Map<String, Object> showMap = (Map<String, Object>) items.get(position);
        String title = (String) showMap.get("ssid");
        holder.label.setText(title);
        // The checkbox is always set from the map, never kept from a recycled view, so scrolling
        // can't carry one row's state into another. A map without a "checked" value would fail
        // when unboxed.
        Boolean checked = (Boolean) showMap.get("checked");
        Logger.d("LocationSsidListViewAdapter", "########## position:" + position + " title =" + title
                + ", checked=" + checked);
        holder.checkBox.setChecked(checked);
        return view;
    }

    /**
     * label is inherited from ItemLabelHolder; checkBox is public so the fragment's click handler
     * can toggle it.
     */
    public class ViewHolder extends ItemLabelHolder {
        public CheckBox checkBox;

        protected ViewHolder() {
            super();
        }
    }
}
