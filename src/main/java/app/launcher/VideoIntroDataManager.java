/*
 * Downloads a video catalogue and turns its in-date videos into widget categories, saving each
 * video's icon from a separate zip download into the app files directory. loadVideoData must run
 * before getVideoList returns anything. The context and the list are static, so the static helpers
 * rely on the factory having built an instance first. A failed download or parse leaves the
 * previous list unchanged.
 */
package app.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zenvolio.mobilemd.community.content.domain.VideoCategoryItem;
import com.zenvolio.mobilemd.community.content.domain.VideoCategoryList;
import com.zenvolio.mobilemd.community.content.domain.VideoIntroItem;
import com.google.common.io.Closer;
import com.squareup.wire.Wire;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class VideoIntroDataManager {
	
	/**
	 * Creating the instance through this factory is what sets the static appContext.
	 */
	final static SingletonFactory<VideoIntroDataManager> FACTORY = new SingletonFactory<VideoIntroDataManager>() {
		@Override
		protected VideoIntroDataManager createInstance(final Context context) {
			return new VideoIntroDataManager(context);
		}
	};
	private static Context appContext;
	/**
	 * Null until the first successful load, and replaced as a whole on each later success.
	 */
	private static List<WidgetCategory> videoList;
	private static final String TAG = "VideoIntroDataManager";
	
	private VideoIntroDataManager(Context context) {
		appContext = context;
	}
	
	public List<WidgetCategory> getVideoList() {
		return videoList;
	}

	/**
	 * Loads the video information.
	 * Call this method before getting the video list.
	 */
	public void loadVideoData() {
		Logger.i(TAG, "Loading video data");

		List<WidgetCategory> currentList = new ArrayList<WidgetCategory>();
		VideoCategoryList videoCategoryList = null;
		
		try {
			// An IOException is only logged, and the null check below then returns early.
			videoCategoryList = downloadVideoCategoryList();			
		} catch (IOException e) {
			Logger.e(TAG, "Error download video info", e);
		}
		if(videoCategoryList==null) {
			Logger.w(TAG, "videoCategoryList is null!");
			return;
		}
				
		for (final VideoCategoryItem videoCategory : videoCategoryList.videoCategoryItem) {
			WidgetCategory nextCategory = new WidgetCategory();
			nextCategory.setName(videoCategory.categoryName);
			List<WidgetItem> widgetList = new ArrayList<WidgetItem>();
			for(final VideoIntroItem video : videoCategory.videoIntroList.videoIntroItem) {
				
				// Times are compared as epoch milliseconds. A video is kept when effectiveDate <=
				// now <= expiryDate, so both ends of the window count.
				if(video.effectiveDate > System.currentTimeMillis()) {
					Logger.d(TAG, "This video will be effective at: " + video.effectiveDate);
					continue;
				}
				if(video.expiryDate < System.currentTimeMillis()) {
					Logger.d(TAG, "This video will be expired at: " + video.expiryDate);
					continue;
				}

				WidgetItem item = new WidgetItem();
				fillVideoIntro(video, item);
				widgetList.add(item);
			}
			// add items to category
			nextCategory.setItems(widgetList);
			// Categories whose videos were all filtered out are left off the published list.
			if (nextCategory.getItems() != null && nextCategory.getItems().size() > 0) {
				currentList.add(nextCategory);
			}
		}
			
		// publish the loaded categories
		videoList = currentList;
	}
	
	/**
	 * Copies the video information into the item and extracts its icon.
	 */
	private void fillVideoIntro(final VideoIntroItem video, final WidgetItem item) {
		
		// Widget item fields are reused: class name holds the title, package name the duration,
		// activity name the URL, and title the video id.
		item.setClassName(video.videoTitle);
		item.setPackageName(video.duration);
		item.setActivityName(video.videoURL);
		// Points at the file that loadVideoIcon writes. If the zip has no entry for this video, no
		// file is created there.
		item.setDescription(new File(appContext.getFilesDir(), video.videoId+".png").getAbsolutePath());
		item.setTitle(video.videoId);		
		
		loadVideoIcon(video.videoId);
	}

	private static VideoCategoryList downloadVideoCategoryList() throws IOException {
	
		VideoIntroductionFile fileSource = new VideoIntroductionFile(appContext, "video.introductions");
		CommunityFileDownloader fileDownloader = new CommunityFileDownloader(appContext, fileSource);
		Logger.i(TAG, "File path to download " + fileSource.getUrl());
		
		// Download the icon file
		VideoIconFile iconFileSource = new VideoIconFile(appContext);
		CommunityFileDownloader iconFileDownloader = new CommunityFileDownloader(appContext, iconFileSource);
		Logger.i(TAG, "Icon file path to download " + iconFileSource.getUrl());
		iconFileDownloader.readBytes();
		// The icon zip is fetched and checked before the catalogue, and an unreadable copy has its
		// cache deleted.
		if(!isValidZipFile(iconFileSource.getFileName())) {
			// Delete the invalid cached icon file
			iconFileDownloader.deleteCache();
		}
	
		// A null result becomes an IOException, which loadVideoData catches and logs.
		final byte[] contents = fileDownloader.readBytes();
		if (contents == null) {
			throw new IOException("Unable to download file");
		}
		
		final Wire wire = WireProvider.getWire();
		VideoCategoryList videoCategoryList = null;
		try {
			// Wire decodes the bytes as protocol buffer data. A parse failure deletes the cached
			// file and returns null instead of throwing.
			videoCategoryList = wire.parseFrom(contents, VideoCategoryList.class);
		} catch (IllegalStateException e) {
			Logger.e(TAG, "IllegalStateException: cannot parse app category wire byte contents, deleting cache file: "+fileDownloader.getSource().getFileName());
			// cannot parse app category wire byte contents, delete cache file.
			fileDownloader.deleteCache();
		}

		return videoCategoryList;
	}
	
	private static boolean isValidZipFile(final String fileName) throws IOException {
		final File zipFile = new File(CommunityUtil.getCommunityDirPath(appContext), fileName);
		ZipFile zip = null;
		boolean isValid = false;
		try {
            // Opening the file as a ZipFile is the whole check; any exception reports false, and
            // the finally block closes an opened file.
            zip = new ZipFile(zipFile);
            isValid = true;
        } catch (final ZipException e) {
        	Logger.e(TAG, "Invalid zip file: "+zipFile.getAbsolutePath());
        } catch (final FileNotFoundException e) {
        	Logger.e(TAG, "isValidZipFile FileNotFoundException: "+e.getMessage());
        } catch (final Exception e) {
        	Logger.e(TAG, "Invalid zip file: ");
        } finally {
            if (zip != null) {
                zip.close();
            }
        }
		return isValid;
	}
	
	/**
	 * Extracts the icon of the video with the given videoId from the icon zip file
	 * and saves it to the files directory.
	 * @param videoId
	 */
	private void loadVideoIcon(final String videoId) {
		// Guava's Closer tracks the entry stream so it is closed in the finally block.
		final Closer scope = Closer.create();
		ZipFile zipFile = null;
		
		try {			
			final VideoIconFile iconFileSource = new VideoIconFile(appContext);
			final File iconFile = CommunityUtil.getCommunityFile(appContext, iconFileSource.getFileName());
			// The zip is opened again for each video, so every icon costs one open and close.
			zipFile = new ZipFile(iconFile);
			final ZipEntry entry = zipFile.getEntry(videoId+".png");
			if(entry != null) {
				// Drawable.createFromStream can return null when decoding fails. The cast in
				// saveIconToFile then throws, and its generic catch logs the error.
				Drawable image = Drawable.createFromStream(scope.register(zipFile.getInputStream(entry)), null);
				saveIconToFile(image, videoId+".png");									
			}
		} catch (IOException e) {
			Logger.d(TAG, "Unable to open icon file.");			
		} finally {
			try {
				if(	zipFile != null)
						zipFile.close();
				scope.close();
			} catch (IOException e) {
				Logger.w(TAG, "Unable to close stream");
			}
		}		
	}

	private void saveIconToFile(Drawable bitmap, String destFileName) {
		File file = new File(appContext.getFilesDir(), destFileName);  

		OutputStream out = null;  
	  
		try {  
			// FileOutputStream replaces any earlier icon with the same name. For PNG, the quality
			// value 100 has no effect because the format is lossless.
			out = new FileOutputStream(file);
	    
		    ((BitmapDrawable)bitmap).getBitmap()
		    		.compress(Bitmap.CompressFormat.PNG, 100, out);  
		} catch (FileNotFoundException e) {  
		    Logger.w(TAG, "file not found.", e);  
		} catch (Exception e){
		    Logger.w(TAG, "IO exception.", e); 
		} finally {  
		   	if (null != out) {  
	    		try {
	    			out.close();
				} catch (IOException e) {
					Logger.w(TAG, "IO exception.", e);
				}
		   	}  
		}		
	}
	
}
