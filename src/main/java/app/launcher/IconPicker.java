/*
 * Supports picking an app icon from a list view. AppIconItem pairs a label, icon and key, and two
 * items are equal when their keys are. ImageAdapter turns a list of items into square ImageViews
 * sized by launcher_icon_size. With highlightFirst set, it tints the view at position 0 green,
 * keeps that view, hands it back for position 0 on later calls and exposes it through
 * getFirstIconView.
 */
package app.launcher;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvolio.mobilemd.R;

import java.util.List;
import com.google.common.base.Objects;

public class IconPicker {
	public static class AppIconItem {
		public AppIconItem(String label, Drawable icon, String key) {
			this.label = label;
			this.icon = icon;
			this.key = key;
		}

		private String label;
		private Drawable icon;
		private final String key;

		public String getKey() {
			return key;
		}

		public Drawable getIcon() {
			return icon;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			AppIconItem that = (AppIconItem) o;

			// Only the key decides equality, with two null keys counting as equal; label and icon
			// are ignored.
			return Objects.equal(this.key, that.key);
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(new Object[]{label});
		}
	}

	public static class ImageAdapter extends BaseAdapter {
		private Activity activity;
		private List<AppIconItem> items;
		private boolean highlightFirst = false;
		private ImageView firstIconView;

		public ImageAdapter(List<AppIconItem> items, Activity activity) {
			this.items = items;
			this.activity = activity;
		}

		public ImageAdapter(List<AppIconItem> items, Activity activity, boolean highlightFirst) {
			this.items = items;
			this.activity = activity;
			this.highlightFirst = highlightFirst;
		}

		public ImageView getFirstIconView() {
			return firstIconView;
		}

		@Override
		public int getCount() {
			// A null list is shown as an empty adapter.
			return null == items ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the stable item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled views other than the highlighted first view are rebound to this position's icon.
			if (null != convertView && convertView != firstIconView && !(this.highlightFirst && position == 0)) {
				Logger.v("ImageAdapter", "return convertView directly for position:" + position);
				((ImageView) convertView).setImageDrawable(items.get(position).getIcon());
				return convertView;
			}

			// The highlighted first view is built once and reused for position 0, so its green
			// tint stays when the list redraws.
			if (this.highlightFirst && position == 0 && firstIconView != null) {
				return firstIconView;
			}

			int dimension = this.activity.getResources().getDimensionPixelSize(R.dimen.launcher_icon_size);

			ImageView imageView = new ImageView(activity);
			imageView.setLayoutParams(new AbsListView.LayoutParams(dimension, dimension));
			// 10 pixels of padding on each side inside the square whose side is the launcher icon
			// dimension.
			imageView.setPadding(10, 10, 10, 10);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageDrawable(items.get(position).getIcon());

			if (this.highlightFirst) {
				if (position == 0) {
					// Stored so the reuse checks above and getFirstIconView can find it; it stays
					// null when highlightFirst is false.
					this.firstIconView = imageView;
					int colorHightlight = activity.getResources()
							.getColor(R.color.green);
					imageView.setColorFilter(colorHightlight);
				}
			}

			return imageView;
		}

	}
}
