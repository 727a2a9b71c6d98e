package app.launcher;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.zenvolio.mobilemd.community.content.domain.ContentItem;
import com.zenvolio.mobilemd.community.content.domain.ContentItemList;
import com.zenvolio.mobilemd.widget.TTNWidgetProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import com.google.common.io.Closer;

/**
 * Static helpers that pick which content item to show, and that load images from a community zip
 * and save them to app storage.
 */
public final class FileChecker {

	/**
	 *	A helper function to check if the user has any risky app installed.
	 * @param	context	The context to be used to get app service
	 * @return True if user has no installed risky apps. Otherwise return false.
	 */
	public static boolean hasNoWidgets(Context context) {
		return AppService.getInstance(context).countActiveRiskApps() <= 0;
	}

	/**
	 * @return True if the reported memory usage percent is at least 15
	 */
	public static boolean isJellyBeanOrNewer() {
		return CachedProcessKiller.getInstance().getMemoryUsagePercent() >= 15;
	}

	/**
	 *	Checks the battery record of the recent period.
	 * @param	context	The context to be used to get battery information
	 * @return False if the record's ratio is below 12, otherwise true
	 */
	public static boolean isUsageBelowThreshold(Context context) {
		Date from = DateUtil.getDateBefore(8);
		Date to = DateUtil.now();
		MetricRecord record = BatteryIdleDrainFastManager.getInstance(context).summarizeBattery(from, to);
		if (record != null) {
			// A null record or a zero level skips the check and counts as not below threshold,
			// which also avoids dividing by zero.
			if (record.getLevel() != 0) {
				// Multiplying before dividing keeps the percentage in integer math. For example,
				// 30 * 100 / 200 = 15, which is kept, while 23 * 100 / 200 = 11 returns false.
				int batteryUsed = record.getOrdinal() * 100 / record.getLevel();

				int rate = 12;
				if (batteryUsed < rate) {
					return false;
				}
			}
		}
		return true;
	}

	public static PendingIntent createWidgetPendingIntent(Context context, int id) {
		Intent launchIntent = new Intent();
		launchIntent.setClass(context, TTNWidgetProvider.class);
		launchIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// Intents that differ only in extras compare equal, so the per-id data URI keeps each
		// widget's PendingIntent separate while the request code stays 0.
		launchIntent.setData(Uri.parse("custom:" + id));
		return PendingIntent.getBroadcast(context, 0, launchIntent, 0);
	}

	public static Drawable loadDrawableFromApk(Context context, CommunityFileSource zipFile, String imageName) {
		ZipFile zip = null;
		Closer scope = Closer.create();
		try {
			zip = new ZipFile(CommunityUtil.getCommunityFile(context, zipFile.getFileName()));
			ZipEntry entry = zip.getEntry(imageName);
			if (entry != null) {

				InputStream input = zip.getInputStream(entry);
				// Tracked so the entry stream is closed in the finally block even when decoding
				// throws.
				input = scope.register(input);
				Drawable drawable = Drawable.createFromStream(input, null);
				saveDrawableToFile(context, drawable, imageName);
				return drawable;
			}
		} catch (IOException e) {
			Logger.i("TipsMgr", "Unable to open image file.");
		} finally {
			try{
				if(zip != null){
					zip.close();
				}
				scope.close();
			} catch(IOException e){
				Logger.w("TipsMgr", "Unable to close stream");
			}
		}

		// Reached when the entry is missing or the archive cannot be opened.
		Logger.d("TipsMgr", "Unable to get image for " + imageName + " in " + zipFile.getFileName());
		return null;
	}

	public static void saveDrawableToFile(Context context, Drawable drawable, String pictureName) {
		File path = new File(context.getFilesDir(), pictureName);

		OutputStream os = null;

		try {
			os = new FileOutputStream(path);
			// Only BitmapDrawable works here. Any other type throws ClassCastException, which is
			// caught and logged below.
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			// The format is chosen by a substring anywhere in the name. A name with neither leaves
			// the created file empty.
			if (pictureName.contains("png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			} else if(pictureName.contains("jpg") || pictureName.contains("jpeg")){
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			}
		} catch (FileNotFoundException ex) {
			Logger.w("TipsMgr", "file not found.", ex);
		} catch (Exception ex) {
			Logger.w("TipsMgr", "IO exception.", ex);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ex) {
					Logger.w("TipsMgr", "IO exception.", ex);
				}
			}
		}

	}

	public static boolean isValidZipFile(Context context, String zipFileName) {
		boolean valid = false;
		File zipFile = new File(CommunityUtil.getCommunityDirPath(context), zipFileName);
		ZipFile zip = null;
		try {
			// Valid only means the archive could be opened; its entries are not read.
			zip = new ZipFile(zipFile);
			valid = true;
		} catch (ZipException zipE) {
			Logger.e("TipsMgr", "Invalid zip file " + zipFile.getAbsolutePath(), zipE);
		} catch (FileNotFoundException fnfE) {
			Logger.e("TipsMgr", "File not found for " + zipFile.getAbsolutePath(), fnfE);
		} catch (IOException ioE) {
			Logger.e("TipsMgr", "IOException when open file for " + zipFile.getAbsolutePath(), ioE);
		} catch (Exception e) {
			Logger.e("TipsMgr", "Invalid zip file: " + zipFile.getAbsolutePath(), e);
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					Logger.e("TipsMgr", "Unable to close " + zipFile.getAbsolutePath(), e);
				}
			}
		}
		return valid;
	}

	/**
	 *	Picks the index of the content to display from the battery, memory and risky app checks.
	 * @param	context				The context to be used
	 * @param	contentItemList		The item list to be used
	 * @return	The index of the content to show
	 */
	public static int getPreferredContentIndex(Context context, ContentItemList contentItemList) {
		// Order: usage at or above 12 gives Battery; otherwise memory below 15 gives Performance;
		// otherwise any risky app gives Security; otherwise Battery. The checks are repeated, so
		// each branch queries the services again.
		return !isUsageBelowThreshold(context) ? findIndexOfSubType(contentItemList, ContentItem.ContentSubType.Battery)
				: isUsageBelowThreshold(context) && !isJellyBeanOrNewer() ? findIndexOfSubType(contentItemList, ContentItem.ContentSubType.Performance)
				: isUsageBelowThreshold(context) && isJellyBeanOrNewer() && !hasNoWidgets(context) ? findIndexOfSubType(contentItemList, ContentItem.ContentSubType.Security)
				: findIndexOfSubType(contentItemList, ContentItem.ContentSubType.Battery);
	}

	/**
	 *	A helper function to get the index of the first item with a specific subType.
	 * @param	contentItemList	The item list to be searched
	 * @param	subType			The subType to search
	 * @return	The index of the found subType
	 *			Otherwise 0 if not found
	 */
	private static int findIndexOfSubType(ContentItemList contentItemList, ContentItem.ContentSubType subType) {
		int counter = 0;
		for (ContentItem contentItem : contentItemList.contentItem) {
			if(contentItem.contentSubType == subType){
				return counter;
			} else {
				counter++;
			}
		}
		// Not found and an empty list both give 0, the same as a match at the first position.
		return 0;
	}

}
