/*
 * Shows the available widgets as a grid page. When one is tapped, it allocates a widget id, places
 * the widget on a home-screen page, and hands a result to the hosting activity before finishing
 * it. Cell sizes come from the display size. Each grid cell loads its preview image and span label
 * in a posted task after the cell is returned. addWidget asks the launcher model for a free cell;
 * when the page is full, the new id is released and the result carries the page and spans instead.
 * The grid stays empty until setWidgets supplies a list, which must not be null.
 */
package app.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.PersonalizeHomeScreenActivity;

import java.util.List;

import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

public class WidgetFixedGridFragment extends Fragment {
    /**
     * Read from the hosting activity's pagePos intent extra. addWidget subtracts 2 from it to get
     * the home-screen page.
     */
    private int pagePosition;
    private final WidgetAdapter adapter = new WidgetAdapter();
    /**
     * A quarter of the screen width, and a third of the height left after 320dp. Set in
     * onCreateView and used whenever a cell is inflated.
     */
    private int cellWidth;
    private int cellHeight;

    public static WidgetFixedGridFragment newInstance(int pagePosition) {
        WidgetFixedGridFragment fragment = new WidgetFixedGridFragment();
        Bundle args = new Bundle();
        args.putInt("position", pagePosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.widget_icon_grid_layout, container, false);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: on a 1080 × 1920 screen at density 2, cellWidth is 270 and cellHeight is (1920
        // - 640) / 3 = 426.
        cellWidth = dm.widthPixels / 4;
        cellHeight = (dm.heightPixels - dpToPx(320)) / 3;

        GridView gridView = (GridView) root.findViewById(R.id.widget_image_grid);
        gridView.setAdapter(adapter);

        // Throws if the activity was started without extras, since getInt is called on the result
        // directly.
        Bundle extras = getActivity().getIntent().getExtras();
        pagePosition = extras.getInt("pagePos");

        return root;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 320dp at density 1.5 gives
     * 480.5, then 480.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) ((dp * density) + 0.5);
    }

    public void setWidgets(List<AppWidgetProviderInfo> widgets) {
        adapter.setWidgets(widgets);
    }

    class WidgetAdapter extends BaseAdapter {
        private boolean[] shouldHighLightCells;
        private List<AppWidgetProviderInfo> widgets;

        private WidgetAdapter() {
        }

        /**
         * The highlight flags are rebuilt with each list, so they start all false and every cell
         * is drawn transparent.
         */
        public void setWidgets(List<AppWidgetProviderInfo> widgets) {
            this.widgets = widgets;
            shouldHighLightCells = new boolean[widgets.size()];
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return widgets == null ? 0 : widgets.size();
        }

        @Override
        public Object getItem(int position) {
            return widgets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its earlier sizes. New layout params and loader cell sizes are
            // set only when a cell is freshly inflated.
            LinearLayout cell = (LinearLayout) convertView;
            if (cell == null) {
                cell = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.widget_cell_layout, null);
                FrameLayout widgetView = (FrameLayout) cell.findViewById(R.id.widgetView);
                // Example: with cellWidth 270 and cellHeight 426, the widget frame is 486 by 553
                // pixels (426 × 1.3 = 553.8, truncated).
                int mWidth = (int) (cellWidth * 1.8);
                int mHeight = (int) (cellHeight * 1.3);
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(mWidth, mHeight);
                widgetView.setLayoutParams(mParams);
                Logger.v("WidgetFixedGridFragment", "mWidth: " + mWidth + " mHeight: " + mHeight);
                // Stores the frame size on the shared WidgetLoader before getWidgetInfo is called
                // for any cell in the posted task below.
                ComponentFactory.getComponent(WidgetLoader.class).setCellWidth(mWidth);
                ComponentFactory.getComponent(WidgetLoader.class).setCellHeight(mHeight);
            }

            cell.setBackgroundColor(backgroundColorFor(shouldHighLightCells[position]));

            TextView txtView = (TextView) cell.findViewById(R.id.widget_text_view);
            txtView.setText(widgets.get(position).label);

            // A fresh listener is set on each bind, so a recycled cell adds the widget at its
            // current position.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppWidgetProviderInfo widget = widgets.get(position);
                    EventLogger.logEvent(ActivityType.WidgetFixedGridFragment, ActionType.WIDGET_SCREEN_PRESSED,
                            widget.provider.flattenToString());
                    Logger.d("WidgetFixedGridFragment", "Select the widget " + widget.label + " to add. ");
                    addWidget(widget);
                }
            });

            final LinearLayout finalCell = cell;
            // The preview lookup is posted to run later on the same thread, after getView has
            // returned the cell. It uses the position and cell captured at bind time.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    WidgetPreview preview = ComponentFactory.getComponent(WidgetLoader.class).getWidgetInfo(widgets.get(position));
                    int[] spans = preview.size;

                    ImageView imgIcon = (ImageView) finalCell.findViewById(R.id.widget_image_View);
                    if (preview.bitmap != null)
                        imgIcon.setImageBitmap(preview.bitmap);
                    else
                        imgIcon.setImageResource(R.drawable.sys_android);

                    TextView txtView = (TextView) finalCell.findViewById(R.id.widget_dimen_view);
                    // Fallback used when the fragment is detached and its resources cannot be
                    // read; spans of 2 and 3 give "2 × 3".
                    String dims_format = "%1$d \u00d7 %2$d";
                    if (getActivity() == null || getActivity().getResources() == null)
                        Logger.w("WidgetFixedGridFragment", "getActivity() or getResources() is null. Take default value. ");
                    else
                        dims_format = getActivity().getResources().getString(R.string.widget_dims_format);
                    txtView.setText(String.format(dims_format, spans[0], spans[1]));
                }
            });
            return cell;
        }

        private int backgroundColorFor(boolean checked) {
            return checked ? Color.DKGRAY : Color.TRANSPARENT;
        }
    }

    private void addWidget(AppWidgetProviderInfo appWidgetInfo) {
        // A missing provider info or provider component only logs a warning; nothing is allocated
        // or returned.
        if (appWidgetInfo != null && appWidgetInfo.provider != null) {
            // A new host is made for each add, and the id it allocates is the one stored with the
            // widget.
            CustomAppWidgetHost mAppWidgetHost = new CustomAppWidgetHost(getActivity(), 1024);
            int widgetId = mAppWidgetHost.allocateAppWidgetId();

            LauncherModel model = LauncherModel.getInstance(getActivity());
            WidgetInfo info = new WidgetInfo(widgetId, appWidgetInfo.provider);
            // Example: a pagePos of 3 places the widget on screen 1.
            info.screen = pagePosition - 2;
            info.providerInfo = appWidgetInfo;

            int[] spans = WidgetUtils.getWidgetSpan(getActivity(), info.providerInfo);
            // When no spans can be computed, the cell position and spans keep whatever WidgetInfo
            // starts with.
            if (spans != null) {
                int[] place = model.findFreeCell(info.screen, spans[0], spans[1]);
                // A null place leaves cellX and cellY unset while the spans are still applied.
                if (place != null) {
                    // A negative cell means the page has no room for the widget.
                    if (place[0] < 0 || place[1] < 0) {
                        Logger.w("WidgetFixedGridFragment", "current page: " + info.screen + " no room for " + info.providerInfo.toString());
                        // Releases the id allocated above, so a widget that could not be placed
                        // does not keep it.
                        mAppWidgetHost.deleteAppWidgetId(widgetId);

                        finishWithResult(info.screen, spans, false);
                        return;
                    }
                    info.cellX = place[0];
                    info.cellY = place[1];
                }
                info.spanX = spans[0];
                info.spanY = spans[1];
            }

            info.packageName = appWidgetInfo.provider.getPackageName();
            model.addItem(info);

            Logger.i(
                    "WidgetFixedGridFragment",
                    "A new widget will be added in page: " + info.screen + "|packageName: " + info.packageName
                            + "|providerName: " + info.providerName + "|cellX: " + info.cellX + "|cellY: " + info.cellY + "|spanX: " + info.spanX + "|spanY: "
                            + info.spanY + "|widgetId: " + widgetId);
            SharedPreferences widgetPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Remembers the last added widget id; apply writes it to disk in the background.
            widgetPrefs.edit().putInt("current_widget_id", widgetId).apply();

            finishWithResult(info.screen, spans, true);
        } else
            Logger.w("WidgetFixedGridFragment", "widget info is null.");
    }

    /**
     * On success the intent carries no extras. The page and spans are attached only when the
     * widget found no room.
     */
    private void finishWithResult(int page, int[] spans, boolean added) {
        LauncherUtils.setPreviousStatus(getActivity(), 1);

        Intent intent = new Intent(getActivity(), PersonalizeHomeScreenActivity.class);
        if (!added) {
            intent.putExtra("current_widget_page_id", page);
            intent.putExtra("widget_span", spans);
        }
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
