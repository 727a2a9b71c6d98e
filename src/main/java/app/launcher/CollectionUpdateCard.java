/*
 * Fills the body of a dialog that reports a change to an app group. It shows grids of added and
 * removed apps under their headings, plus the group's name and icon. The constructor stores the
 * group and the two lists. populateBody inflates the layout into the given parent and gives each
 * grid an AppGridAdapter over its list. addButton passes actions through to the inherited card.
 */
package app.launcher;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui2.cards.appcollection.AutoExtendGridView;

import java.util.List;

public class CollectionUpdateCard extends CustomizedOnBoardDialog {
  
  private AppGroupDescriptor collectionInfo;
  private List<AppInfo> addedApps;
  private List<AppInfo> removedApps;
  
  /**
   * inflate with a parent attaches the layout and returns the parent, so the lookups through v
   * search the whole parent.
   */
  View v;
  
  public void addButton(int id, String text, View.OnClickListener onClickListener) {
	  card.addAction(id, text, onClickListener);
  }
  
  @Override
  public String getTitle() {
    return "";
  }

  public CollectionUpdateCard(Activity activity, ActionListener listener, int id, AppGroupDescriptor ac, List<AppInfo> added, List<AppInfo> removed) {
    super(activity, listener, id);
    this.collectionInfo = ac;
    this.addedApps = added;
    this.removedApps = removed;
  }

  @Override
  public void populateBody(android.view.LayoutInflater inflater, android.widget.LinearLayout parent) {
    v = inflater.inflate(R.layout.zone_update_dialog, parent);

    // A grid and its heading are filled and shown only when the list has at least one app. A null
    // or empty list leaves both as the layout defines them.
    if (addedApps != null && addedApps.size() > 0) {
      AutoExtendGridView gridView = (AutoExtendGridView)v.findViewById(R.id.added_app_grid);
      gridView.setAdapter(new AppGridAdapter(addedApps));
      ((TextView)v.findViewById(R.id.new_apps_text_id)).setVisibility(View.VISIBLE);
    }
    
    if (removedApps != null && removedApps.size() > 0) {
        AutoExtendGridView gridView = (AutoExtendGridView)v.findViewById(R.id.removed_app_grid);
        gridView.setAdapter(new AppGridAdapter(removedApps));
        ((TextView)v.findViewById(R.id.removed_apps_text_id)).setVisibility(View.VISIBLE);
    }
    
    ((TextView)v.findViewById(R.id.collection_update_title)).setText(activity.getString(R.string.collection_update_title, collectionInfo.getGroupName()));
    ((ImageView)v.findViewById(R.id.collection_update_title_icon)).setImageDrawable(collectionInfo.getIcon());
  }

  class AppGridAdapter extends BaseAdapter {
    List<AppInfo> apps;

    public AppGridAdapter(List<AppInfo> apps) {
      this.apps = apps;
    }

    @Override
    public int getCount() {
      // A null list counts as empty here, whereas getItem and getView index the list directly.
      return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getItem(int position) {
      return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled cell is reused when one is passed in and must be a LinearLayout. Otherwise a
      // new cell is inflated with no parent.
      LinearLayout v = (LinearLayout)convertView;

      if(v == null) {
        v = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.app_cell_layout, null);
      }
      
      ImageView iv = (ImageView)v.findViewById(R.id.imageView);
      AppInfo appInfo = apps.get(position);      

      iv.setImageDrawable(appInfo.getIcon());
      TextView text = (TextView)v.findViewById(R.id.textView);
      // The label is cleared first so that a recycled cell does not keep the previous app's name
      // when this app's label is "FAKE" and the text is not set below.
      text.setText(null);

      // hide app badge
      ImageView badge = (ImageView)v.findViewById(R.id.app_badge);
      badge.setVisibility(View.GONE);
      
      if(!"FAKE".equals(appInfo.getLabel())) text.setText(appInfo.getLabel());
      return v;
    }
  }

@Override
public int getTitleIcon() {
	return 0;
}
}
