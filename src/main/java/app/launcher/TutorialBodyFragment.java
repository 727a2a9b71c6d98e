/*
 * Shows one page of a multi-step tutorial, chosen by the "position" argument. Page 0 greets the
 * user with the device model, page 1 lets them pick recommended zones, page 2 maps home and work
 * locations, and page 3 only shows its layout. Zone choices live in the static lists recommItems
 * and selectedFlags, which are parallel by grid position. loadRecommZones fills them,
 * RecommZoneAdapter seeds them, taps toggle them and onBack reads them. On the first finish,
 * selected zones are saved on a worker thread, and the favorites and carrier groups are either
 * synced or marked removed. Page 2 registers as a location listener in onCreate and unregisters in
 * onDestroy.
 */
package app.launcher;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.LocationEntry;
import com.zenvolio.mobilemd.ui.tutorial.TutorialActivity;
import com.zenvolio.mobilemd.ui2.AutoModeSettingActivity;
import com.zenvolio.mobilemd.ui2.cards.appcollection.AutoExtendGridView;

import app.launcher.AppGroupDescriptor.GroupType;
import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TutorialBodyFragment extends SherlockFragment implements TutorialActivity.TutorialStepListener, LocationSelectionListener
{
	/**
	 * The array is indexed by page position. onCreateView clamps positions past the end to the
	 * last page.
	 */
	private static final int[] pageLayouts = {
    	R.layout.tutorial_page_one,
    	R.layout.tutorial_recomm_zone,
    	R.layout.tutorial_set_location,
    	R.layout.tut_page_opt_in
	};
	
	/**
	 * Both lists are static, so every instance shares them. Index i of selectedFlags always refers
	 * to index i of recommItems.
	 */
	private static List<CollectionConfig> recommItems;
	private static List<Boolean> selectedFlags = new ArrayList<Boolean>();
	
	private int pageIndex;
	private FragmentActivity activity;
	private View pageView;
    private TextView homeSsidText;
    private TextView workSsidText;
    private List<String> locationNames = new ArrayList<String>();
    private Location selectedLocation;
    private Location homeLocation;
    private Location workLocation;
    /**
     * sizeThumbnailGrid computes these values, and RecommZoneAdapter.getView uses them for each
     * cell.
     */
    private float thumbnailRatio = 1.0f;
    private int thumbnailWidth = 0;
    private int thumbnailHeight = 0;

	/**
	 * The position is kept in the arguments Bundle so it survives fragment recreation; onCreate
	 * reads it back.
	 */
	public static final TutorialBodyFragment newInstance(int position) 
	{
		TutorialBodyFragment fragment = new TutorialBodyFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
	    Logger.i("TutorialBodyFragment", "Createing view " + pageIndex);

	    // The page is inflated once per instance and reused on later onCreateView calls.
	    if(pageView == null)
	    {
	    	if (pageIndex >= pageLayouts.length)
	    	{
	    		// A position beyond the layouts, for example 7, becomes 3.
	    		pageIndex = pageLayouts.length - 1;
	    	}
	    	
	    	pageView = inflater.inflate(pageLayouts[pageIndex], null, false);
        }
	    
	    // Page 3 needs no setup beyond inflation.
	    switch (pageIndex)
	    {
	    case 0:
	    	setupWelcomePage();
	    	break;
	    	
	    case 1:
	    	setupRecommPage();
	    	break;
	    	
	    case 2:
	    	setupMappingPage();
	    	break;
	    }
	    
		return pageView;
	}
	
    @Override
    public void onDestroy()
    {
        // This unregisters the listener that onCreate added for page 2 only.
        if(pageIndex==2)
        {
        	try
        	{
        		Logger.v("TutorialBodyFragment", "unregister tutorial wifi broadcast receiver...");
            	LocationProfileDataAccess dao = ComponentFactory.getComponent(LocationProfileDataAccess.class);
            	dao.removeListener(this);
        	}
        	catch(Exception e)
        	{
        		Logger.i("TutorialBodyFragment", "register tutorial wifi broadcast receiver fails due to:" + e.getMessage());
        	}
        }
        super.onDestroy();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so pageIndex is set before any page setup.
		pageIndex = getArguments().getInt("position", -1);
		activity = getActivity();
		
		if(pageIndex==2)
        {
            LocationProfileDataAccess dao = ComponentFactory.getComponent(LocationProfileDataAccess.class);
			dao.addListener(this);
			Logger.v("TutorialBodyFragment", "register tutorial wifi broadcast receiver...");
        }
	}	
	
	private void setupWelcomePage()
	{
	    String model = DataUsageUtils.getDeviceModel(activity);
	    
	    TextView subTitle = (TextView) pageView.findViewById(R.id.textView);
	    subTitle.setText(activity.getString(R.string.tuttorial_welcome_to_first_day, model));
	}

	private void setupRecommPage()
    {
		List<CollectionConfig> zones = ComponentFactory.getComponent(RecommendExprDataManager.class).getZones();
		
		// The lists are rebuilt even when no zones were fetched; in that case the tutorial jumps
		// to the start screen.
		loadRecommZones(zones);
        
        if (zones == null || zones.size() == 0)
        {
        	((TutorialActivity)activity).redirectToStartScreen();
        }
        else
        {
            AutoExtendGridView grid = (AutoExtendGridView) pageView.findViewById(R.id.recomm_thumbnail_grid);
            sizeThumbnailGrid(grid);
            
            grid.setAdapter(new RecommZoneAdapter(recommItems, grid));
        }
    }

	/**
	 * Rebuilds recommItems and selectedFlags with one flag per item. Each pseudo entry is inserted
	 * at index 0, so the final order is favorites, then carrier, then the fetched zones. Flags
	 * start false when zones exist and true otherwise. The adapter later overwrites each flag with its
	 * preset.
	 */
	private void loadRecommZones(List<CollectionConfig> zones)
    {
		recommItems = new ArrayList<>();
		
		RecommZoneManager dao = ComponentFactory.getComponent(RecommZoneManager.class);
		// -1 marks the carrier zone, -3 the favorites zone
		addRecommZone(dao.getCarrierGroup(), -1);
		addRecommZone(dao.getFavoritesGroup(), -3);
		
		// The flags are cleared only after the pseudo entries are added, so both fill loops give
		// one flag to every item, pseudo entries included.
		selectedFlags.clear();
		
		if (zones != null && zones.size() > 0)
		{
	    	// Fetched zones come after the pseudo entries, which addRecommZone inserted at the
	    	// front.
	    	recommItems.addAll(zones);
			
			for (int i = 0; i < recommItems.size(); i++)
	    	{
				selectedFlags.add(false);
	    	}
		}
    	else
    	{
    		for (int i = 0; i < recommItems.size(); i++)
	    	{
				selectedFlags.add(true);
	    	}
    	}
    }
	
	private void sizeThumbnailGrid(AutoExtendGridView grid)
    {
		Resources res = activity.getResources();
		Drawable background = res.getDrawable(R.drawable.thumbnail_zone_favorite);
		final WindowManager windowManager = activity.getWindowManager();
		final Rect rect = new Rect();
		windowManager.getDefaultDisplay().getRectSize(rect);
		
		// The grid has three columns, and the screen width minus 2 * 16 is split among them. For
		// example, 1080 gives (1080 - 32) / 3 = 349. A 300x200 background gives a ratio of 1.5, so
		// the height is 232 and the grid is 1047 x 1160.
		thumbnailWidth = (rect.width() - 2 * 16) / 3;
        thumbnailRatio = background.getIntrinsicWidth() * 1.0f/(background.getIntrinsicHeight() * 1.0f);

		thumbnailHeight = (int) (thumbnailWidth/thumbnailRatio);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) grid.getLayoutParams();
		params.height = thumbnailHeight * 5;
		params.width = thumbnailWidth * 3;
        
        grid.setLayoutParams(params);
    }
	
	/**
	 * This builds a pseudo zone from a group descriptor. pseudoId is stored as the version code so
	 * later code can tell favorites (-3) and carrier (-1) apart from fetched zones. A null group
	 * adds nothing.
	 */
	private void addRecommZone(AppGroup group, int pseudoId)
	{
		if (group != null)
		{
			CollectionConfig recomm = new CollectionConfig();
			recomm.setDisplayName(group.getDescriptor().getGroupName());
			recomm.setImagePath(group.getDescriptor().getBgUri());
			recomm.setBgUri(group.getDescriptor().getBgUri());
			recomm.setIconUri(group.getDescriptor().getIconUri());
			recomm.setIcon(group.getDescriptor().getIcon());
			recomm.setSubtitle(group.getDescriptor().getIconUri());
			recomm.setVersionCode(pseudoId);
			
			recommItems.add(0, recomm);
		}
	}
    
    private void setupMappingPage()
    {
		loadLocations();
    }
    
    /**
     * A type-0 location is described by its formatted entries; any other type uses its addresses.
     * An empty description falls back to the title string.
     */
    private void setupHomeLocation()
    {
    	if(homeLocation!=null)
    	{
            homeSsidText = (TextView) pageView.findViewById(R.id.text_home_ssid);
            String description = null;
			if(homeLocation.getLocationType()==0)
			{
				description = LocationSetupUtil.formatLocationInfo(homeLocation.getEntries());
			}else
			{
				description = homeLocation.getAddresses();
			}
			
			setLocationLabel(homeSsidText, description, R.string.location_mapping_home_title);
            
            pageView.findViewById(R.id.home_contain_id).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	// Remembers which location was tapped before opening its setup screen.
                	selectedLocation = homeLocation;
                	EventLogger.logEvent(ActivityType.TutorialActivity, ActionType.LOCATION_MAPPING_CLICKED, homeLocation.getName());
                	LocationSetupUtil.openLocationSetup(activity, true, selectedLocation);
                }
            });
    	}
    }
    
    /**
     * Mirrors setupHomeLocation for the work location.
     */
    private void setupWorkLocation()
    {
    	if(workLocation!=null)
    	{
            workSsidText = (TextView) pageView.findViewById(R.id.text_work_ssid);
            String description = null;
			if(workLocation.getLocationType()==0)
			{
				description = LocationSetupUtil.formatLocationInfo(workLocation.getEntries());
			}else
			{
				description = workLocation.getAddresses();
			}

			setLocationLabel(workSsidText, description, R.string.location_mapping_work_title);
            
            pageView.findViewById(R.id.work_contain_id).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	selectedLocation = workLocation;
                	EventLogger.logEvent(ActivityType.TutorialActivity, ActionType.LOCATION_MAPPING_CLICKED, workLocation.getName());
                	LocationSetupUtil.openLocationSetup(activity, true, selectedLocation);
                }
            });
    	}
    }
    
    private void setLocationLabel(TextView textView, String description, int titleId)
    {
		if (!StringUtils.isEmpty(description))
		{
			textView.setText(description);
		}
		else
		{
			textView.setText(getResources().getString(titleId));
		}
    }
	
	@Override
	public void onForward(final TutorialActivity activity)
	{
		// onForward can run before page 2 loaded the locations, so they are fetched here when
		// missing: id 0 for home, 1 for work.
		if(homeLocation==null)
		{
			homeLocation = ComponentFactory.getComponent(LocationProfileDataAccess.class).getLocation(0);
		}
		
		String homeDescription = homeLocation.getLocationDescriptions();
		
		if(workLocation==null)
		{
			workLocation = ComponentFactory.getComponent(LocationProfileDataAccess.class).getLocation(1);
		}
		
		String workDescription = workLocation.getLocationDescriptions();
			
		// A confirmation dialog appears when both descriptions are empty, or when Wi-Fi is off and
		// one location is type 0 while the other is not type 1. For example, home 0 and work 1
		// shows no dialog, but home 0 and work 0 does. Yes leaves the tutorial; No stays on the
		// page.
		if ((homeDescription.isEmpty() && workDescription.isEmpty()) 
				|| ((homeLocation.getLocationType() ==0 && workLocation.getLocationType()!=1
				|| homeLocation.getLocationType() !=1 && workLocation.getLocationType() ==0)
				&& !NetworkUtils3.isWifiEnabled(activity)))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getString(R.string.leave_location_home_work_ssid_dialog));
			builder.setNegativeButton(R.string.no, null);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					activity.redirectToStartScreen();
				}
			});
			builder.create().show();
		}
		else
		{
			activity.redirectToStartScreen();
		}
	}

	@Override
	public void onBack(final TutorialActivity activity)
	{
	    // The saving work runs only on the first press. Later presses only log the event.
	    OnBoardProgress progress = ComponentFactory.getComponent(OnBoardProgress.class);
		final boolean r31ViewedTutorial = progress.isR31TutorialViewed();

        EventLogger.logEvent(ActivityType.TutorialActivity, ActionType.READY_PRESSED);

        if (!r31ViewedTutorial)
        {
    		progress.markR31Tutorial();
    		progress.markTutorialViewed();
    		
    		// True means the group type is marked removed. The flag is switched to false when the
    		// user picked the matching pseudo zone, and that group is synced instead.
    		final Map<GroupType, Boolean> selection = new HashMap<>(3);
            selection.put(GroupType.TopApps, true);
            selection.put(GroupType.PreDefined, true);
    		
            // countSelected counts pseudo entries too, so picking only favorites still starts the
            // thread.
            if (countSelected(selectedFlags) > 0)
            {
            	// The thread reads the static lists and writes the selection map, then calls
            	// saveSelectedZones itself. Without selections, that call happens on the calling
            	// thread instead.
            	final Thread t = new Thread("add-recommend-zone")
    			{
    				@Override
    				public void run()
    				{
    				    List<Object> ids = new ArrayList<Object>();
    					RecommZoneManager dao = ComponentFactory.getComponent(RecommZoneManager.class);
    					
    					for (int j = 0; j < selectedFlags.size(); j++)
    					{
    					    if (selectedFlags.get(j))
    					    {
    					    	// Each selected item's icon URI is collected for the event log.
    					    	ids.add(recommItems.get(j).getIconUri());
    					    	
    					    	// A selected favorites entry (-3) keeps TopApps and a selected
    					    	// carrier entry (-1) keeps PreDefined. Any other selected zone is
    					    	// saved as a new collection.
    					    	switch (recommItems.get(j).getVersionCode())
	    					    {
	    					    case -3:
	    					    	selection.put(GroupType.TopApps, false);
	    					    break;
	    					    case -1:
	    					    	selection.put(GroupType.PreDefined, false);
	    					    break;
	    					    default:
	        					    saveRecommZone(recommItems.get(j));
	        					    break;
	    					    }
    					    }
    					}
    					
    			    	saveSelectedZones(selection, activity);

    					EventLogger.logEvent(ActivityType.TutorialActivity, ActionType.GENERIC_BUTTON_PRESSED, ids.toString());
    				}
    			};
    			t.start();
            }
        	else
        	{
            	saveSelectedZones(selection, activity);
            }
            
            // These steps do not wait for the worker thread started above.
            activity.finish();

            LauncherUtils.relaunchHome(ApplicationMobileMD.getAppContext());
            
            // clean up
            ComponentFactory.getComponent(RecommendExprDataManager.class).clearZones();
        }
	}
	
	private void saveSelectedZones(Map<GroupType, Boolean> selection, TutorialActivity activity)
	{
    	// A true value marks the group removed. A false TopApps value syncs favorites and makes
    	// "My Favorites" the default at home page 1. A false PreDefined value syncs the carrier
    	// group.
    	for (GroupType type : selection.keySet())
		{
    		if (selection.get(type))
    		{
    			AppGroupUtil.markGroupRemoved(activity, type);
            }
    		else
    		{
    			switch (type)
    			{
    			case TopApps:
    			    ComponentFactory.getComponent(RecommZoneManager.class).syncFavoritesGroup();
        	    	LauncherUtils.setDefaultHomePageAndZone(activity, 1, "My Favorites");
    			    break;
    			case PreDefined:
    			    ComponentFactory.getComponent(RecommZoneManager.class).syncCarrierGroup();
    			    break;
    			}
    		}
		}
	}
	
    private void saveRecommZone(CollectionConfig zone)
    {
    	// Builds a descriptor from the zone, then an app list from its apps. Null apps are
    	// skipped, and a null or empty app list creates an empty collection.
    	AppGroupDescriptor descriptor = new AppGroupDescriptor(zone.getGroupName(),
    			zone.getIcon(),
    			zone.getGroupType(),
    			zone.getBgUri(),
    			zone.getIconUri());    	
    	descriptor.setGroupType(zone.getGroupType());
    	
    	List<AppInfo> appInfos = new ArrayList<>();
    	List<AppCommunityData> installedApps = zone.getExprApps();
    	if (installedApps != null && installedApps.size() > 0)
    	{
    		for (AppCommunityData app : installedApps)
    		{
    			if (app != null)
    			{
		    		// Each app's icon is expected at <files dir>/<package name>.png.
		    		String iconPath = activity.getFilesDir() + "/" + app.getPackageName() + ".png";
		    		AppInfo temp = new AppInfo(app.getLabel(), app.getPackageName(), app.getIcon(), iconPath);
		    		temp.setSummary(app.getAppExtraInfo());
		    		appInfos.add(temp);
    			}
    		}
    	}
    	
        Set<AppGroupDescriptor> collectionKeys = ComponentFactory.getComponent(CollectionRepository.class).getCollectionKeys();
        // When no collections exist yet, this zone becomes the default before it is created. A
        // null key set skips this step.
        if(collectionKeys!=null && collectionKeys.size()==0)
		{
			LauncherUtils.setDefaultZone(activity, descriptor.getGroupName());
		}
    	ComponentFactory.getComponent(CollectionRepository.class).createCollection(descriptor, appInfos);
    }

	@Override
	public void onLocationSelected(Location location)
	{
		TextView textView = null;
		String description = "";
		int titleId = 0;
		if(location.getLocationId()==0)
		{
			textView = homeSsidText;
			description = location.getLocationDescriptions();
			titleId = R.string.location_mapping_home_title;
			homeLocation.setEntries(location.getEntries());
		}
		
		if(location.getLocationId()==1)
		{
			textView = workSsidText;
			description = location.getLocationDescriptions();
			titleId = R.string.location_mapping_work_title;
			workLocation.setEntries(location.getEntries());
		}
		
		if(textView!=null)
		{
			setLocationLabel(textView, description, titleId);
		}
	}

	@Override
	public void onEntryReplaced(LocationEntry oldEntry, LocationEntry newEntry)
	{
		
	}

    class RecommZoneAdapter implements ListAdapter
    {
    	List<CollectionConfig> items;
    	private AutoExtendGridView grid;

    	/**
    	 * Each flag is overwritten with whether its item starts selected; for example, favorites
    	 * (-3) becomes true and version 5 becomes false. selectedFlags must already hold at least
    	 * as many entries as items, which loadRecommZones ensures.
    	 */
    	public RecommZoneAdapter(List<CollectionConfig> itemz, AutoExtendGridView grid)
    	{
    		this.items = itemz;
    		this.grid = grid;
    		for (int i = 0; i < itemz.size(); i++)
    		{
    			selectedFlags.set(i, isSpecialZone(itemz.get(i).getVersionCode()));
    		}
    	}

		@Override
		public boolean areAllItemsEnabled()
		{
			return false;
		}

		@Override
		public boolean isEnabled(int position)
		{
			return true;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer)
		{

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{

		}

		@Override
		public int getCount()
		{
			return this.items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// All ids are 0, which matches hasStableIds returning false.
			return 0;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A new cell is inflated on every call; convertView is not reused.
			View container = activity.getLayoutInflater().inflate(R.layout.tutorial_recomm_zone_item, null);
			final CollectionConfig zone = this.items.get(position);
			// The footer is treated as the zone image's file path. If it cannot be decoded, an
			// image looked up by group name is used instead.
			String iconFilePath = zone.getFooter();
			
			final int versionCode = zone.getVersionCode();
			
			final TextView titleText = (TextView) container.findViewById(R.id.thumbnail_title);
			ImageView imageView = (ImageView) container.findViewById(R.id.recomm_zone_icon);
			imageView.setImageDrawable(zone.getIcon());
			
        	AbsListView.LayoutParams params = new AbsListView.LayoutParams(thumbnailWidth, thumbnailHeight);
            container.setLayoutParams(params);
			
			Drawable drawable = null;
			
			// Pseudo entries use bundled thumbnails; fetched zones use their decoded image.
			switch (versionCode)
			{
			case -3:
			    drawable = activity.getResources().getDrawable(R.drawable.thumbnail_zone_favorite);
			break;
			case -1:
			    drawable = activity.getResources().getDrawable(R.drawable.thumbnail_zone_verizon);
			break;
			default:
				Bitmap bitmap = BitmapHelper.getInstance().decodeBitmapFile(iconFilePath, false);
				if(bitmap==null)
				{
                    bitmap = BitmapHelper.getInstance().getExprImagePath(activity, zone.getGroupName());
				}
				drawable = new BitmapDrawable(bitmap);
			break;
			}
			
			final ImageView bkgImage = (ImageView) container.findViewById(R.id.thumbnail_container);
			bkgImage.setImageDrawable(drawable);
			// SCREEN blending with light gray washes out unselected thumbnails.
			final PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;						
			
			// Every bind shows this position's current flag, so a tap made earlier is kept.
			if (selectedFlags.get(position))
			{
				titleText.setTextColor(Color.WHITE);
				titleText.setShadowLayer(5f, 0f, 0f, Color.BLACK);
			}
			else
			{
				bkgImage.setColorFilter(Color.LTGRAY, mode);
				titleText.setTextColor(Color.BLACK);
				titleText.setShadowLayer(0f, 0f, 0f, Color.WHITE);
			}
				
			titleText.setText(zone.getDisplayName());

			container.findViewById(R.id.thumbnail_container).setOnClickListener(new View.OnClickListener()
			{
				
                @Override
                public void onClick(View v)
                {
                    // A tap on a selected cell deselects it. A tap on an unselected cell selects
                    // it only while fewer than 8 flags are set. Otherwise a dialog appears:
                    // Continue leaves for the start screen and Cancel only logs.
                    if (selectedFlags.get(position))
                    {
                    	bkgImage.setColorFilter(Color.LTGRAY, mode);
                    	selectedFlags.set(position, false);
                		titleText.setShadowLayer(0f, 0f, 0f, Color.WHITE);
                    	titleText.setTextColor(Color.BLACK);
                    }
                    else
                    {
                    	if (countSelected(selectedFlags) < 8)
                    	{
                    		bkgImage.clearColorFilter();

                    		selectedFlags.set(position, true);
                    		titleText.setTextColor(Color.WHITE);
                    		titleText.setShadowLayer(5f, 0f, 0f, Color.BLACK);
                    	}
                    	else
                    	{
	                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	                        builder.setTitle(R.string.tutorial_recomm_zone_great_job);
	
	                        builder.setMessage(activity.getString(R.string.tutorial_recomm_zone_message));
	                        builder.setPositiveButton(R.string.continue_str, new DialogInterface.OnClickListener()
	                        {
	                            @Override
	                            public void onClick(DialogInterface dlg, int id)
	                            {
	                            	dlg.dismiss();
	
	                                ((TutorialActivity) activity).redirectToStartScreen();
	                            }
	                        });
	                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
	                        {
	                            @Override
	                            public void onClick(DialogInterface dlg, int id)
	                            {
	                                EventLogger.logEvent(ActivityType.TutorialActivity, ActionType.CANCEL_PRESSED, "Zone");
	                            }
	                        });
	                        builder.create().show();
                    	}
                    }
                }

			});

			return container;
		}
		
		// zones that start out selected
		private boolean isSpecialZone(int versionCode)
		{
			return versionCode == -1 
					|| versionCode == -2
					|| versionCode == -3 
					|| versionCode == 1 
					|| versionCode == 2
					|| versionCode == 4;
		}

		@Override
		public int getItemViewType(int position)
		{
			return 0;
		}

		@Override
		public int getViewTypeCount()
		{
			return 1;
		}

		@Override
		public boolean isEmpty()
		{
			// This reports false even when there are no items.
			return false;
		}
    }
    
    /**
     * Returns 0 for a null or empty list; otherwise counts the true flags.
     */
    private int countSelected(List<Boolean> flags)
    {
		int numSelected = 0;
		if (flags != null && flags.size() > 0)
		{
		    for (Boolean flag : flags)
		    {
		    	numSelected = flag ? numSelected + 1 : numSelected;
		    }
		}
		
		return numSelected;
    }
    
    /**
     * Home is id 0 and work is id 1. Each setup step skips a location that is null.
     */
    protected void loadLocations()
    {
    	LocationProfileDataAccess dao = ComponentFactory.getComponent(LocationProfileDataAccess.class);
    	
    	homeLocation = dao.getLocation(0);
    	workLocation = dao.getLocation(1);

    	setupHomeLocation();
        setupWorkLocation();
        setupAutoModeButton();
    }
    
    private void setupAutoModeButton()
    {
    	// Opens the auto mode settings with is_auto_tutorial set to true.
    	pageView.findViewById(R.id.auto_contain_id).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	EventLogger.logEvent(ActivityType.TutorialActivity, ActionType.LOCATION_MAPPING_CLICKED, "auto mode");
        		Intent intent = new Intent(activity, AutoModeSettingActivity.class);
        		intent.putExtra("is_auto_tutorial", true);
            	startActivity(intent);
            }
        });
    }
}
