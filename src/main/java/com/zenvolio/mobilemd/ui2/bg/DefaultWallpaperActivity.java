/*
 * Shows a grid of wallpapers bundled in the app's assets, preceded by a tile that opens the system
 * image picker, and returns the chosen image's Uri as the activity result. During onCreate the
 * title is set from the "resource" extra, the thumbnails are decoded into the shared wallpapers
 * list, and only then is the adapter attached, so the grid reads a list that is already filled.
 * Grid position 0 is the picker tile and position n maps to wallpapers index n - 1. A bundled pick
 * and a gallery pick both end in onWallpaperSelected, which picks the result's target class from
 * the same extra and finishes.
 */
package com.zenvolio.mobilemd.ui2.bg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.PersonalizeHomeScreenActivity;
import com.zenvolio.mobilemd.launcherui.location.LocationSetupActivity;
import com.zenvolio.mobilemd.ui2.SuperActivity;
import com.zenvolio.mobilemd.ui2.cards.appcollection.ExprCatalogActivity;

import app.launcher.AppGroupDescriptor;
import app.launcher.BitmapHelper;
import app.launcher.AppGroup;
import com.google.common.io.Closer;
import app.launcher.Logger;
import app.launcher.RecommZoneManager;
import app.launcher.ComponentFactory;
import app.launcher.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DefaultWallpaperActivity extends SuperActivity {

    /**
     * Thumbnail for the picker tile at grid position 0, decoded in redirectToStartScreen at the
     * same bounded size as the wallpaper thumbnails.
     */
    private Bitmap placeholderBitmap;
    /**
     * Same object as this, used as the Context inside the adapter and the anonymous listeners.
     */
    private Activity activity;

    private WallpaperAdapter adapter = null;

    /**
     * Bundled thumbnails in asset listing order, with the carrier wallpaper, if any, last; filled
     * once during onCreate and read by the adapter, which offsets indexes by one.
     */
    private List<WallpaperItem> wallpapers = new ArrayList<WallpaperItem>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        this.setContentView(R.layout.layout_select_image);
        configureActionBar();
        redirectToStartScreen();

        GridView gridview = (GridView) findViewById(R.id.gridview);
        adapter = new WallpaperAdapter(this);
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The first tile launches the gallery with request code 1, and onActivityResult
                // checks that same code; EXTRA_LOCAL_ONLY asks for images already on the device.
                if (position == 0) {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    startActivityForResult(i, 1);
                } else {
                    // Position is shifted down by one because the picker tile occupies slot 0; the
                    // refresh makes getView start the shake animation on the new choice and clear
                    // it on the others.
                    adapter.setSelectedPosition(position - 1);
                    adapter.notifyDataSetChanged();
                    onWallpaperSelected(wallpapers.get(position - 1).getUri());
                }
            }
        });
    }

    /**
     * Sends the Uri back only when the starting intent's "resource" extra is one of the listed
     * values; any other value, including the -1 default for a missing extra, logs a warning and
     * leaves the activity open. For example resource 2 addresses the result to
     * LocationSetupActivity and 14 to ExprCatalogActivity.
     */
    public void onWallpaperSelected(Uri uri) {
        Intent predefinedIntent = getIntent();
        if (predefinedIntent == null) {
            return;
        }

        int sourceTag = predefinedIntent.getIntExtra("resource", -1);
        Class<?> doneActivityClass = null;

        switch (sourceTag) {
        case 4:
        case 5:
        case 7:
        case 11:
        case 12:
        case 13:
            doneActivityClass = PersonalizeHomeScreenActivity.class;
            break;
        case 2:
            doneActivityClass = LocationSetupActivity.class;
            break;
        case 14:
            doneActivityClass = ExprCatalogActivity.class;
            break;
        default:
            Logger.w("DefaultWallpaperActivity", "not valid for " + sourceTag);
            return;
        }

        finishWithResult(uri, predefinedIntent, doneActivityClass);
    }

    /**
     * Returns the chosen wallpaper to the caller as the result, addressed to the given
     * activity class and carrying over the group extras of the starting intent.
     */
    private void finishWithResult(Uri uri, Intent predefinedIntent, final Class<?> findingResultActivityClazz) {
        // The target class only fills the result intent's component; setResult and finish deliver
        // the intent to the activity that started this one for a result.
        Intent i = new Intent(activity, findingResultActivityClazz);
        i.setData(uri);
        String groupName = predefinedIntent.getStringExtra("groupName");
        // Group extras are copied only for a non-empty group name; groupType then falls back to
        // the INVALID code when the caller sent none.
        if (!StringUtils.isEmpty(groupName)) {
            final int groupType = predefinedIntent.getIntExtra("groupType", AppGroupDescriptor.GroupType.INVALID.getCode());
            i.putExtra("groupName", groupName).putExtra("groupType", groupType);
        }
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Adapter over the outer wallpapers list plus one leading picker tile; getItem and getItemId
     * return placeholders, so clicks are resolved by position alone.
     */
    class WallpaperAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        /**
         * Index into wallpapers, not into the grid, of the highlighted thumbnail; -1 means none,
         * since position - 1 is at least 0 for every thumbnail tile.
         */
        private int selectedPosition = -1;

        public WallpaperAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setSelectedPosition(int index) {
            selectedPosition = index;
        }

        @Override
        public int getCount() {
            // One more than the list size for the picker tile, so an empty asset folder still
            // yields a grid holding just that tile.
            return wallpapers.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused as they are, so each branch resets the label visibility
            // and the picture, or a recycled tile would keep another position's state.
            LinearLayout layout = (LinearLayout) convertView;
            if (layout == null) {
                layout = (LinearLayout) inflater.inflate(R.layout.change_bg_grid_view, parent, false);
            }

            if (position == 0) {
                ((ImageView) layout.findViewById(R.id.change_bg_topmost_layer_main_image_id)).setImageBitmap(placeholderBitmap);
                ((TextView) layout.findViewById(R.id.change_bg_topmost_layer_left_text_id)).setVisibility(View.VISIBLE);
            } else {
                ImageView image = (ImageView) layout.findViewById(R.id.change_bg_topmost_layer_main_image_id);
                image.setImageBitmap(wallpapers.get(position - 1).getBitmap());

                ((TextView) layout.findViewById(R.id.change_bg_topmost_layer_left_text_id)).setVisibility(View.GONE);
                // Only the selected thumbnail shakes; clearAnimation stops a recycled view that
                // was shaking for an earlier position.
                if (selectedPosition == position - 1) {
                    image.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake_bg));
                } else {
                    image.clearAnimation();
                }
            }
            return layout;
        }
    }

    /**
     * Decodes the placeholder and every wallpaper thumbnail synchronously on the calling thread,
     * inside onCreate, before the grid is shown.
     */
    private void redirectToStartScreen() {
        AssetManager mgr = getAssets();
        int D_WIDTH = getResources().getDisplayMetrics().widthPixels;
        int D_HEIGHT = getResources().getDisplayMetrics().heightPixels;

        // Thumbnails are a third of the screen in each direction, capped at 80 by 120 pixels: a
        // 720 by 1280 screen gives 240 and 426, so the caps apply, while a 180-pixel-wide screen
        // gives 60.
        int desiredWidth = (D_WIDTH / 3) > 80 ? 80 : D_WIDTH / 3;
        int desiredHeight = (D_HEIGHT / 3) > 120 ? 120 : D_HEIGHT / 3;

        try {
            placeholderBitmap = BitmapHelper.decodeScaledResource(
                    R.drawable.ic_select_your_wp, activity.getResources(), desiredWidth, desiredHeight);
            // Carrier wallpapers are skipped here; only the carrier's own one is added below.
            for (String filePath : mgr.list("bg")) {
                if (!filePath.startsWith("carrier_")) {
                    filePath = "bg/" + filePath;
                    Bitmap batch = BitmapHelper.getInstance().decodeAssetBitmap(activity, filePath, desiredWidth, desiredHeight);
                    // Assets that fail to decode are dropped, so list indexes follow only the
                    // decoded files.
                    if (batch != null) {
                        wallpapers.add(new WallpaperItem(Uri.parse("file:///android_asset/" + filePath), batch));
                    }
                }
            }
            AppGroup carrierGroup = ComponentFactory.getComponent(RecommZoneManager.class).getCarrierGroup();
            // Without a carrier group or wallpaper, the list holds only the non-carrier assets.
            if (carrierGroup == null || carrierGroup.getWallpaper() == null) {
                return; // nothing to do
            }
            String carrierWallpaper = carrierGroup.getWallpaper().getPath();
            // Only the file name is kept and looked up under bg/ in the assets; for example
            // a/b/carrier_x.jpg becomes bg/carrier_x.jpg.
            if (carrierWallpaper.indexOf("/") >= 0) {
                carrierWallpaper = carrierWallpaper.substring(carrierWallpaper.lastIndexOf("/") + 1);
            }
            String assetPath = "bg/" + carrierWallpaper;
            Bitmap bitmap = null;
            if ((bitmap = BitmapHelper.getInstance().decodeAssetBitmap(activity, assetPath, desiredWidth, desiredHeight)) != null) {
                wallpapers.add(new WallpaperItem(Uri.parse("file:///android_asset/" + assetPath), bitmap));
            }
        } catch (IOException e) {
            // An IOException from listing or decoding stops loading; entries added before it stay,
            // and the grid still shows the picker tile.
            Logger.e("DefaultWallpaperActivity", "IOException");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        switch (item.getItemId()) {
        // The up button closes the screen without setting a result.
        case android.R.id.home:
            finish();
            res = true;
            break;
        default:
            res = super.onOptionsItemSelected(item);
            break;
        }

        return res;
    }

    /**
     * Title text depends on "resource": some values combine a prefix, the groupName extra and a
     * suffix, others use a fixed string; unknown values return early and leave the title bar
     * unconfigured.
     */
    private void configureActionBar() {
        final Intent predefinedIntent = getIntent();
        if (predefinedIntent == null) {
            return;
        }

        int sourceTag = predefinedIntent.getIntExtra("resource", -1);
        String title = null;

        switch (sourceTag) {
        case 1:
        case 2:
        case 4:
        case 5:
        case 14: {
            final String suffix = getString(R.string.custom_wallpapers_common);
            final String prefix = getString(R.string.custom_wallpapers_prefix) + " " +
                    predefinedIntent.getStringExtra("groupName");
            title = prefix + " " + suffix;
            break;
        }
        case 11:
        case 12:
        case 13:
            title = getString(R.string.custom_wallpapers_widget_page);
            break;
        case 7:
            title = getString(R.string.custom_wallpapers_device_info);
            break;
        default:
            Logger.w("DefaultWallpaperActivity", "not valid for " + sourceTag);
            return;
        }

        titleBar.setUpIndicatorResource(R.drawable.icon_menu_left);
        titleBar.setUpIndicatorVisible(true);
        titleBar.setTitle(title);
        titleBar.title.setVisibility(View.VISIBLE);
        titleBar.title.setEnabled(false);
        // The title bar's left control behaves like the back key.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the gallery request started from the first tile is handled; a cancelled pick leaves
        // this screen open.
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
            Closer scope = Closer.create();
            try {
                // Exceptions raised while reading the result or routing it are caught below and
                // logged, and the screen stays open.
                Uri hook = data.getData();
                Toast.makeText(activity, R.string.text_location_wallpaper_setting_successs, Toast.LENGTH_LONG).show();
                onWallpaperSelected(hook);
            } catch (Exception e) {
                Logger.e("DefaultWallpaperActivity", "Error setting the background", e);
            } finally {
                try {
                    scope.close();
                } catch (IOException ioException) {
                    Logger.e("DefaultWallpaperActivity", "Unable to close stream. hope it is fine");
                }
            }
        }
    }

    /**
     * Pairs the Uri returned to the caller with the thumbnail shown in the grid; both are fixed at
     * construction.
     */
    static class WallpaperItem {
        private final Uri uri;
        private final Bitmap bitmap;

        WallpaperItem(Uri uri, Bitmap bitmap) {
            this.uri = uri;
            this.bitmap = bitmap;
        }

        public Uri getUri() {
            return uri;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

}
