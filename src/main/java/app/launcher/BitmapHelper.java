package app.launcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Loads, scales and stores the launcher's pictures. Backgrounds and zone pictures live in the
 * bitmap cache directory, saved app icons in the app files directory as "&lt;package&gt;.png".
 */
public class BitmapHelper {

    private static final String TAG = "BitmapHelper";
    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * Created lazily by getInstance under the class lock, so every caller shares one helper.
     */
    private static BitmapHelper instance;

    private BitmapHelper() {
    }

    public static synchronized BitmapHelper getInstance() {
        if (instance == null) {
            instance = new BitmapHelper();
        }
        return instance;
    }

    /**
     * Builds the path only. cacheDir creates the directory before anything is written there.
     */
    public static String getCacheDirPath(Context context) {
        return context.getFilesDir().getPath() + File.separator + "bitmap_cache";
    }

    /**
     * Decodes a resource, sampled down by powers of two to about the requested size.
     */
    public static Bitmap decodeSampledResource(int resId, Resources res, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only outWidth and outHeight and allocates no pixels, so
        // sampleSize can be picked before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // Example: a 4000x3000 picture with a request of 1000x700 gets sample 4 and decodes at
        // 1000x750. Halving once more would give 500 wide, which is below the request.
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError e) {
            Logger.w(TAG, "out of memory decoding resource " + resId);
            return null;
        }
    }

    /**
     * Decodes a resource scaled to exactly the requested size.
     */
    public static Bitmap decodeScaledResource(int resId, Resources res, int reqWidth, int reqHeight) {
        Bitmap sampled = decodeSampledResource(resId, res, reqWidth, reqHeight);
        // With a non-positive size, sampleSize returned 1, so the picture comes back whole and
        // unscaled.
        if (sampled == null || reqWidth <= 0 || reqHeight <= 0) {
            return sampled;
        }
        // Stretches to exactly reqWidth x reqHeight, so the aspect ratio is not kept.
        return Bitmap.createScaledBitmap(sampled, reqWidth, reqHeight, true);
    }

    /**
     * Loads a picture given as an asset uri, a file path or a drawable resource name.
     */
    public Bitmap getBitmap(Context context, String uri) {
        if (StringUtils.isEmpty(uri)) {
            return null;
        }
        if (uri.startsWith(ASSET_PREFIX)) {
            // Width and height of 0 keep the asset at full size.
            return decodeAssetBitmap(context, uri.substring(ASSET_PREFIX.length()), 0, 0);
        }
        if (uri.startsWith("/")) {
            return decodeBitmapFile(uri, false);
        }
        // Anything that is neither an asset uri nor an absolute path is taken as a drawable
        // resource name.
        Integer resId = ResourceUtil.getResourceId(context, uri, "drawable");
        if (resId == null || resId.intValue() == 0) {
            Logger.w(TAG, "no picture for " + uri);
            return null;
        }
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public Bitmap decodeBitmapFile(String path, boolean mutable) {
        // A missing file gives null without a decode attempt.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Pass true when the caller will draw on the result.
        options.inMutable = mutable;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes an asset picture, sampled down to about the requested size (0 keeps it whole).
     */
    public Bitmap decodeAssetBitmap(Context context, String assetPath, int reqWidth, int reqHeight) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = context.getAssets().open(assetPath);
            BitmapFactory.decodeStream(in, null, options);
            // The bounds pass consumed the stream, so it is closed and the asset opened again. The
            // finally block closes the second stream.
            in.close();
            options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            in = context.getAssets().open(assetPath);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Logger.w(TAG, "cannot read asset " + assetPath, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Saves the drawable as "&lt;name&gt;.png" in the app files directory and returns its path, or
     * null when it cannot be saved.
     */
    public String saveDrawableAsPng(Context context, String name, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The name is the file name, so saving under the same name overwrites the earlier picture.
        File file = new File(context.getFilesDir(), name + ".png");
        return writePng(toBitmap(drawable), file) ? file.getPath() : null;
    }

    public void deleteDrawableFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name + ".png");
        // A missing file is not an error. A failed delete is only logged.
        if (file.exists() && !file.delete()) {
            Logger.w(TAG, "cannot delete " + file);
        }
    }

    /**
     * Copies the picked picture into the bitmap cache as the group's background and returns its
     * path, or null when it cannot be read.
     */
    public String getImagePathFromUri(Context context, Uri uri, String groupName) {
        InputStream in = null;
        try {
            Bitmap bitmap;
            // a bundled wallpaper comes as an asset uri, which the content resolver cannot open
            if (uri.toString().startsWith(ASSET_PREFIX)) {
                bitmap = getBitmap(context, uri.toString());
            } else {
                in = context.getContentResolver().openInputStream(uri);
                // Decoded at full size with no sampling, which is why OutOfMemoryError is caught
                // below.
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                return null;
            }
            // One file per group, so picking a new background replaces the old one.
            File file = new File(cacheDir(context), groupName + ".png");
            return writePng(bitmap, file) ? file.getPath() : null;
        } catch (IOException e) {
            Logger.w(TAG, "cannot read " + uri, e);
            return null;
        } catch (OutOfMemoryError e) {
            Logger.w(TAG, "picture too large: " + uri);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Draws the zone's icon centred on its background, stores the picture in the bitmap cache
     * under the group name and returns its path (null without a background).
     */
    public String getExprImagePath(Context context, AppGroupDescriptor zone) {
        Bitmap background = getBitmap(context, zone.getBgUri());
        if (background == null) {
            return null;
        }
        // Canvas needs a mutable bitmap, and the decoded background may not be mutable. The copy
        // also leaves the source untouched.
        Bitmap image = background.copy(Bitmap.Config.ARGB_8888, true);
        Drawable icon = zone.getIcon();
        if (icon != null) {
            Bitmap iconBitmap = toBitmap(icon);
            // Example: a 1080x1920 background with a 192x192 icon puts the icon at 444, 864. An
            // icon larger than the background gets negative offsets and is cut off on each side.
            new Canvas(image).drawBitmap(iconBitmap, (image.getWidth() - iconBitmap.getWidth()) / 2f,
                    (image.getHeight() - iconBitmap.getHeight()) / 2f, null);
        }
        // The "expr_" prefix keeps zone pictures apart from the group backgrounds that
        // getImagePathFromUri stores in the same directory under the bare group name.
        File file = new File(cacheDir(context), "expr_" + zone.getGroupName() + ".png");
        return writePng(image, file) ? file.getPath() : null;
    }

    /**
     * The stored zone picture of the given group.
     */
    public Bitmap getExprImagePath(Context context, String groupName) {
        // Reads the file written by the descriptor overload; null when none was stored.
        return decodeBitmapFile(new File(cacheDir(context), "expr_" + groupName + ".png").getPath(), false);
    }

    /**
     * A non-positive width or height keeps sample 1, which means full size. Otherwise the sample
     * doubles while both halved sides still reach the request.
     */
    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        return sample;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is returned, so it is shared with the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without an intrinsic
        // size, and createBitmap rejects sizes below 1.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable keeps these bounds after drawing.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static File cacheDir(Context context) {
        File dir = new File(getCacheDirPath(context));
        if (!dir.exists()) {
            // If mkdirs fails, the later write fails and the caller gets null.
            dir.mkdirs();
        }
        return dir;
    }

    private static boolean writePng(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value has no effect. A false result from compress is
            // passed on as a failed save.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.w(TAG, "cannot write " + file, e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Close errors are only logged, so they never replace the result or exception of the caller's
     * try block.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Logger.w(TAG, "cannot close stream", e);
            }
        }
    }
}
