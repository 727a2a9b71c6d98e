/*
 * Lets the user create a new app collection from a typed name, an icon picked from a grid and a
 * background image, and lists catalog cards for collections that can still be added. onCreate
 * builds and wires the views, creates the card holder, fills it in loadCards and then sets up the
 * title bar; loadCards needs the card holder to exist first. The name field, icon grid and
 * background picker write into shared fields (groupName, selectedIcon, backgroundUri), which the
 * add button reads to build a UserDefined AppGroupDescriptor. A screen-off receiver and the
 * wallpaper result both clear screenOn, which changes what onResume does.
 */
package com.zenvolio.mobilemd.ui2.cards.appcollection;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.launcherui.LauncherMainActivity;
import com.zenvolio.mobilemd.launcherui.PersonalizeHomeScreenActivity;
import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.ui2.SuperActivity;
import com.zenvolio.mobilemd.ui2.bg.DefaultWallpaperActivity;

import app.launcher.AppCommunityData;
import app.launcher.AppInfo;
import app.launcher.AppGroup;
import app.launcher.AppGroupDescriptor;
import app.launcher.AppGroupManager;
import app.launcher.AppGroupMapper;
import app.launcher.AppGroupUtil;
import app.launcher.IconPicker;
import app.launcher.BitmapHelper;
import app.launcher.CardCallback;
import com.google.common.io.Closer;
import app.launcher.CollectionRepository;
import app.launcher.ComponentFactory;
import app.launcher.ComponentRegistry;
import app.launcher.IconStore;
import app.launcher.EventLogger;
import app.launcher.CollectionConfig;
import app.launcher.ExpressionCatalogCard;
import app.launcher.LauncherUtils;
import app.launcher.LocationDetectionManager;
import app.launcher.LocationProfileDataAccess;
import app.launcher.Logger;
import app.launcher.StringUtils;
import app.launcher.UiUtil;
import app.launcher.Analytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Extends SuperActivity, which supplies the titleBar field used in setupToolbar, since it is not
 * declared here.
 */
public class ExprCatalogActivity extends SuperActivity{
    /**
     * Holds this activity so the anonymous listeners can pass it as a Context; inside them, this
     * would be the listener.
     */
    private Activity activity;
    private EditText nameEditText;
    /**
     * Last name read from the name field with line separators removed; written by hideSoftKeyboard
     * and by the add button.
     */
    private String groupName = "";
    public ImageView backgroundView;
    /**
     * Starts as the bundled asset set in initBackground and is replaced by the path of a picked
     * image; the add button stores it in the new descriptor.
     */
    private String backgroundUri = "";
    private CardCallback cardHolder;
    /**
     * Supplies the icon entries shown in the grid; the icon chosen for a new collection is removed
     * from it with removeEntry.
     */
    private IconStore catalogManager = ComponentFactory.getComponent(IconStore.class);
    private ImageView selectedImageView;
    /**
     * Same list the grid adapter is built from, so a grid position indexes it directly.
     */
    private List<IconPicker.AppIconItem> iconList;
    /**
     * Null until a grid item is tapped; redirectToStartScreen resets it to null.
     */
    private IconPicker.AppIconItem selectedIcon;
    private AutoExtendGridView imageGridView;
    private IconPicker.ImageAdapter iconAdapter;
    private LinearLayout cardTitleView;
    private LinearLayout expressionAddArea;
    private TextView cancelButton;
    private TextView addButton;
    private ScrollView catalogScrollView;

    /**
     * Registered in initViews and unregistered in onDestroy.
     */
    private BroadcastReceiver screenOffReceiver;
    // false once the screen went off or a background was picked; the icon selection is then kept on resume
    private boolean screenOn = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.expression_catalog_main_layout);
        // initViews must run first, because loadCards and setupToolbar rely on the views and
        // listeners it sets up.
        initViews();
        initCardHolder();
        loadCards();
        setupToolbar();
    }



    /**
     * Runs only while an EditText has focus; it hides the keyboard and then checks the form
     * without creating anything: an empty name shows a warning and reopens the keyboard, a missing
     * icon shows the icon error and keeps the keyboard hidden, and a name already among the
     * repository's collection keys shows the name error and reopens the keyboard.
     */
    private void hideSoftKeyboard(){
        Logger.v("ExprCatalogActivity", "---->ExprCatalogActivity hideSoftKeyboard");
        if(getCurrentFocus()!=null && getCurrentFocus() instanceof EditText){
            InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            // Stripping line separators lets a name typed with Enter compare equal to a stored
            // name without them.
            groupName = UiUtil.removeLineSeparators(nameEditText.getText().toString());
            if (!StringUtils.isEmpty(groupName)) {
                if (selectedIcon != null) {
                    Set<AppGroupDescriptor> cats = ComponentFactory.getComponent(CollectionRepository.class).getCollectionKeys();
                    for (AppGroupDescriptor appGroupDescriptor : cats) {
                        // The comparison is exact and case-sensitive, so "Work" does not clash
                        // with an existing "work".
                        if (appGroupDescriptor.getGroupName().equals(groupName)) {
                            UiUtil.showMessageDialog(activity, R.string.collection_name_error);
                            setKeyboardHidden(false);
                            return;
                        }
                    }
                    LauncherUtils.hideKeyboard(activity);
                } else {
                    setKeyboardHidden(true);
                    UiUtil.showMessageDialog(activity, R.string.collection_icon_error);
                }
            } else {
                UiUtil.showMessageDialog(activity, R.string.collection_name_warning);
                setKeyboardHidden(false);
            }
        }
    }

    /**
     * Gets only the touches that no child view consumed; a press on empty space validates the form
     * and is consumed, and every other action returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        Logger.i("ExprCatalogActivity", "==========>ExprCatalogActivity onTouchEvent called");
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                hideSoftKeyboard();
                return true;
        }

        return false;
    }

    /**
     * Switches between two states, a collapsed title view and an expanded add area: tapping the
     * title resets the form and expands it, and cancel collapses it again.
     */
    private void initViews(){
        catalogScrollView = (ScrollView)findViewById(R.id.catalog_main_view);
        cardTitleView = (LinearLayout)findViewById(R.id.card_title_view);
        expressionAddArea = (LinearLayout)findViewById(R.id.expression_add_expanded_area);
        expressionAddArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("ExprCatalogActivity", "expressionAddExpandedionArea----====>>>> card clicked clikec ba ha");
                hideSoftKeyboard();
            }
        });

        cardTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardTitleView.setVisibility(View.GONE);
                EventLogger.logEvent(Analytics.ActivityType.ExprCatalogActivity, Analytics.ActionType.COLLECTION_ADD_ICON_CLICKED);
                redirectToStartScreen();
                expressionAddArea.setVisibility(View.VISIBLE);
                Logger.d("ExprCatalogActivity", "===> tapped the thing");
            }
        });
        nameEditText = (EditText)findViewById(R.id.new_expression_name);
        // Kept final for the add listener; when the activity was started without extras, a
        // successful add just finishes without setting a result or starting another screen.
        final Bundle extras = getIntent().getExtras();
        addButton = (TextView) findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field again at click time instead of relying on the copy saved by
                // hideSoftKeyboard.
                groupName = UiUtil.removeLineSeparators(nameEditText.getText().toString());
                if (!StringUtils.isEmpty(groupName)) {
                    if (selectedIcon != null) {
                        AppGroupManager groupManager = ComponentFactory.getComponent(AppGroupManager.class);
                        // Here duplicates are checked against the group manager's custom
                        // descriptors, whereas hideSoftKeyboard checks the repository's collection
                        // keys.
                        Collection<AppGroupDescriptor> cats = groupManager.getCustomDescriptors();
                        for (AppGroupDescriptor appGroupDescriptor : cats) {
                            if (groupName.equals(appGroupDescriptor.getGroupName())) {
                                UiUtil.showMessageDialog(activity, R.string.collection_name_error);
                                return;
                            }
                        }
                        LauncherUtils.hideKeyboard(activity);
                        // The selected icon's key is used both to load the drawable and as the
                        // stored icon key.
                        AppGroupDescriptor descriptor = new AppGroupDescriptor(groupName,
                                AppGroupMapper.loadIconDrawable(activity, selectedIcon.getKey()), AppGroupDescriptor.GroupType.UserDefined, backgroundUri, selectedIcon.getKey());
                        Set<AppGroupDescriptor> set = ComponentFactory.getComponent(CollectionRepository.class).getCollectionKeys();
                        // When the repository has no collections yet, the new one becomes the
                        // default zone; a null set skips this.
                        if(set != null && set.size() == 0){
                            LauncherUtils.setDefaultZone(activity, descriptor.getGroupName());
                        }
                        catalogManager.removeEntry(selectedIcon);
                        ComponentFactory.getComponent(CollectionRepository.class).createCollection(descriptor, null);
                        String[] params = new String[1];
                        params[0] = descriptor.getGroupName();
                        EventLogger.logEvent(Analytics.ActivityType.ExprCatalogActivity, Analytics.ActionType.COLLECTION_ADD_ADD_PRESSED, params);
                        if(extras!=null) {
                            // From the zone home screen, the activity returns RESULT_OK with an
                            // intent naming PersonalizeHomeScreenActivity. Otherwise it starts the
                            // launcher main screen in a new or reset task at page 1 with the new
                            // zone name.
                            if (extras.getBoolean("launchedFromZoneHome")) {
                                Intent intent = new Intent(activity, PersonalizeHomeScreenActivity.class);
                                setResult(Activity.RESULT_OK, intent);
                            }else {
                                Intent intent = new Intent(activity, LauncherMainActivity.class);
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                intent.putExtra("pagePos", 1);
                                intent.putExtra("curZoneName", groupName);
                                intent.putExtra("finishAlertActivity", true);
                                activity.setResult(Activity.RESULT_OK);
                                activity.startActivity(intent);
                            }
                        }
                        // Reached after every successful creation, whichever branch ran above.
                        finish();
                    } else {
                        UiUtil.showMessageDialog(activity, R.string.collection_icon_error);
                        setKeyboardHidden(false);
                    }
                } else {
                    UiUtil.showMessageDialog(activity, R.string.collection_name_warning);
                    setKeyboardHidden(false);
                }
            }
        });

        cancelButton = (TextView) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the tint; selectedIcon keeps its value until redirectToStartScreen
                // clears it.
                clearSelection();
                EventLogger.logEvent(Analytics.ActivityType.ExprCatalogActivity, Analytics.ActionType.COLLECTION_ADD_CANCEL_PRESSED);
                cardTitleView.setVisibility(View.VISIBLE);
                expressionAddArea.setVisibility(View.GONE);
                EditText et = (EditText)findViewById(R.id.new_expression_name);
                et.getText().clear();
                // Returns the catalog to the top so the collapsed title view is visible again.
                catalogScrollView.scrollTo(0,0);
            }
        });
        imageGridView = (AutoExtendGridView) findViewById(R.id.collection_image_grid_view_id);
        // The grid gets its adapter only in redirectToStartScreen, which reloads this list before
        // building the adapter, so positions stay aligned.
        iconList = catalogManager.getEntries();
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Untints the previous pick first, so at most one icon is tinted at a time.
                clearSelection();
                selectedImageView = (ImageView) v;
                selectedIcon = iconList.get(position);
                selectedImageView.setColorFilter( getResources().getColor( R.color.green ));
                hideSoftKeyboard();
            }
        });
        initBackground();
        // Only clears the flag; nothing in this class sets it back to true, so after one
        // screen-off, onResume stops clearing the highlight.
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                screenOn = false;
            }
        };
        // SCREEN_OFF is delivered only to receivers registered at runtime, so registering in code
        // is the way to get it.
        registerReceiver(screenOffReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
    }


    /**
     * Shows the default asset background and makes the view open DefaultWallpaperActivity, passing
     * the current name and the UserDefined type code. The result comes back through
     * onActivityResult under request code 14.
     */
    private void initBackground(){
        backgroundUri = "file:///android_asset/bg/bg_2_home.jpg";
        backgroundView = (ImageView)findViewById(R.id.background_view_id);

        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, DefaultWallpaperActivity.class);
                i.putExtra("resource", 14);
                i.putExtra("groupName", UiUtil.removeLineSeparators(nameEditText.getText().toString()));
                i.putExtra("groupType", AppGroupDescriptor.GroupType.UserDefined.getCode());
                startActivityForResult(i, 14);
            }
        });

        LauncherUtils.loadWallpaper(activity, backgroundView, backgroundUri);
    }

    /**
     * Acts only on request code 14 with RESULT_OK. A returned URI is turned into a file path by
     * BitmapHelper, using the group name the picker sends back; a path replaces the background and
     * reloads it, a null path shows a failure toast, and a null URI changes nothing. A null data
     * intent throws inside the try and is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 14) && (resultCode == Activity.RESULT_OK)) {
            Closer closeableScope=Closer.create();
            try{
                Uri uri = data.getData();
                if (uri != null) {
                    // Local variable that shadows the field, so the typed name stored in the field
                    // stays unchanged.
                    String groupName = data.getStringExtra("groupName");
                    BitmapHelper bitmapHelper = BitmapHelper.getInstance();
                    String path = bitmapHelper.getImagePathFromUri(this, uri, groupName);
                    Logger.d("ExprCatalogActivity", "add result is returned: " + groupName + " with uri " + uri);
                    if (path != null) {
                        backgroundUri = path;
                        LauncherUtils.loadWallpaper(activity, backgroundView, backgroundUri);
                    }else{
                        Toast.makeText(activity, R.string.text_location_wallpaper_setting_failure, Toast.LENGTH_LONG).show();
                    }
                }
            }catch (Exception ex) {
                Logger.e("ExprCatalogActivity", "Error setting the background", ex);
            }finally{
                try {
                    closeableScope.close();
                    // Runs after any handled result, so the next onResume keeps the icon
                    // highlight.
                    screenOn = false;
                } catch (IOException e) {
                    Logger.e("ExprCatalogActivity", "Unable to close stream. hope it is fine");
                }
            }
        }
    }

    /**
     * Must run before loadCards, which adds every card to this holder.
     */
    private void initCardHolder(){
        LinearLayout cardHolderView = (LinearLayout)findViewById(R.id.expression_catalog_card_holder);
        cardHolder = new CardCallback(this, cardHolderView);
    }

    /**
     * A null registry shows the expired subtitle and adds no cards. Otherwise cards are added in
     * this order: the location card when location zones are off and one is due, then removed
     * protected groups, then registry configs that are not yet collections. An empty holder shows
     * the no-new subtitle.
     */
    private void loadCards(){
        ComponentRegistry locationGroupRegistry = ComponentFactory.getComponent(ComponentRegistry.class);
        if(locationGroupRegistry ==null){
            TextView tv = (TextView) findViewById(R.id.mobie360_subtitle_id);
            tv.setText(R.string.expression_catalog_expired);
        }else {
            boolean isLocationDetected = LauncherUtils.isLocationZoneEnabled();
            if(!isLocationDetected && LauncherUtils.checkLocationZoneDue(getApplicationContext())) {
                CollectionConfig ref = createLocationCard();
                if (ref != null) {
                    ExpressionCatalogCard locationExprCard = new ExpressionCatalogCard(cardHolder, ref);
                    locationExprCard.setCallback(this);
                    cardHolder.addCard(locationExprCard);
                }
            }
            addDeletedGroups();
            CollectionRepository collectionRepository = ComponentFactory.getComponent(CollectionRepository.class);

            for (CollectionConfig ref : locationGroupRegistry.getAll()) {
                if(!isDefinedGroup(collectionRepository, ref)){
                    long expiryDate = ref.getExpiryDate();
                    // A zero or negative expiry never expires; with expiryDate 1000 and a current
                    // time of 2000 the config is unregistered and not shown.
                    if(expiryDate > 0 && (System.currentTimeMillis() > expiryDate)){
                        Logger.w("ExprCatalogActivity", "expr group has been expired for " + new Date(expiryDate));
                        locationGroupRegistry.unregister(ref.getGroupName());
                    }else{
                        ExpressionCatalogCard exprCard = new ExpressionCatalogCard(cardHolder, ref);
                        exprCard.setCallback(this);
                        cardHolder.addCard(exprCard);
                    }
                }

            }
            // Treats a null card list like an empty one.
            if ((cardHolder.getCards()==null) || (cardHolder.getCards().size()==0)) {
                TextView tv = (TextView) findViewById(R.id.mobie360_subtitle_id);
                tv.setText(R.string.expression_catalog_no_new);
            }
            cardHolder.refresh();
        }
    }

    /**
     * Offers each protected group type the user has removed as a card rebuilt from its AppGroup
     * descriptor; a type whose AppGroup is null is skipped.
     */
    private void addDeletedGroups(){
        for(AppGroupDescriptor.GroupType appGroupType: AppGroupUtil.protectedGroups) {
            if(AppGroupUtil.isGroupRemoved(this, appGroupType)){
                Logger.v("ExprCatalogActivity", "current app group :"+appGroupType+" is deleted, should be displayed in adding page!");
                AppGroup appGroup = AppGroupUtil.getAppGroup(appGroupType);
                if(appGroup!=null){
                    CollectionConfig groupDescriptor = new CollectionConfig();
                    groupDescriptor.setGroupName(appGroup.getDescriptor().getGroupName());
                    groupDescriptor.setGroupType(appGroup.getDescriptor().getGroupType());
                    groupDescriptor.setIcon(appGroup.getDescriptor().getIcon());
                    String message = activity.getResources().getString(R.string.location_catalog_text);
                    groupDescriptor.setCustomMessage(message);
                    groupDescriptor.setBgUri(appGroup.getDescriptor().getBgUri());
                    // Called after name, type, icon and background are set, so getExprImagePath
                    // sees those values on the config.
                    groupDescriptor.setSubtitle(BitmapHelper.getInstance().getExprImagePath(activity, groupDescriptor));
                    fillCardGroups(groupDescriptor, appGroup);
                    groupDescriptor.setIconUri(appGroup.getDescriptor().getIconUri());
                    ExpressionCatalogCard exprCard = new ExpressionCatalogCard(cardHolder, groupDescriptor);
                    exprCard.setCallback(this);
                    cardHolder.addCard(exprCard);
                }
            }
        }
    }

    /**
     * Returns null when the saved location id has no Location. loadCards then adds no location
     * card.
     */
    private CollectionConfig createLocationCard(){
        LocationDetectionManager locationDetectionManager = ComponentFactory.getComponent(LocationDetectionManager.class);
        LocationProfileDataAccess locationProfileDataAccess = ComponentFactory.getComponent(LocationProfileDataAccess.class);

        // The saved id is resolved through the profile data; when it has no Location, ref stays
        // null.
        int locationId = locationDetectionManager.getSavedLocationId();
        Location loc = locationProfileDataAccess.getLocation(locationId);
        CollectionConfig ref = null;
        if (null == loc) {
            Logger.d("ExprCatalogActivity", "location is null.");
        } else {
            String locationName = loc.getName();
            String locationModeNameToConcat = getResources().getString(R.string.location_profile_mode_recentlyused).toLowerCase();
            // For example, a location named "Home" and a mode string "Recently Used" give the
            // group name "Home recently used".
            locationName = locationName + " " + locationModeNameToConcat;
            ref = new CollectionConfig();
            ref.setGroupName(locationName);
            ref.setGroupType(AppGroupDescriptor.GroupType.LocationBased);
            ref.setIcon(LauncherUtils.getLocationIcon(loc.getLocationId(), this));
            String message = activity.getResources().getString(R.string.location_catalog_text);
            ref.setCustomMessage(message);
            String bgUri = loc.getBgUri();
            ref.setBgUri(bgUri);
            String drawablePath = BitmapHelper.getInstance().getExprImagePath(activity, ref);
            ref.setSubtitle(drawablePath);
            // Apps for the card come from the group registered under this LocationBased
            // descriptor; a null group leaves the card's app list unset.
            AppGroupDescriptor locationDescriptor = new AppGroupDescriptor("LocationBasedZone", null, AppGroupDescriptor.GroupType.LocationBased);
            AppGroupManager appGroupManager = ComponentFactory.getComponent(AppGroupManager.class);
            AppGroup appGroup= appGroupManager.getGroupForDescriptor(locationDescriptor);
            fillCardGroups(ref, appGroup);
        }
        return ref;
    }

    /**
     * Copies label, package name, summary and icon of each app, in order, into new
     * AppCommunityData entries; an empty app list gives an empty list, and a null group leaves ref
     * untouched.
     */
    private void fillCardGroups(CollectionConfig ref, AppGroup appGroup){
        if(appGroup!=null){
            List<AppInfo> appGroups= appGroup.getApps();
            List<AppCommunityData> slist = new ArrayList<AppCommunityData>();

            for(AppInfo appEntry1 : appGroups){
                AppCommunityData appEntry = new AppCommunityData();
                appEntry.setLabel(appEntry1.getLabel());
                appEntry.setPackageName(appEntry1.getPackageName());
                appEntry.setSummary(appEntry1.getSummary());
                appEntry.setIcon(appEntry1.getIcon());
                slist.add(appEntry);
            }
            ref.setExprApps(slist);
        }
    }

    /**
     * Checks the same name, icon and background first as UserDefined, then by changing the type on
     * the same descriptor as PreDefined; it is true if either check finds a collection.
     */
    private boolean isDefinedGroup(CollectionRepository collectionRepository, CollectionConfig ref){
        AppGroupDescriptor groupDescriptor = new AppGroupDescriptor(ref.getGroupName(), ref.getIcon(), AppGroupDescriptor.GroupType.UserDefined, ref.getBgUri(), ref.getIconUri());
        if(!collectionRepository.hasCollection(groupDescriptor)){
            groupDescriptor.setGroupType(AppGroupDescriptor.GroupType.PreDefined);
            return collectionRepository.hasCollection(groupDescriptor);
        }
        return true;
    }

    private void setupToolbar() {
        titleBar.setUpIndicatorResource(R.drawable.icon_menu_left) ;
        titleBar.setUpIndicatorVisible(true);
        // The extra defaults to false, so a plain launch gets the catalog title.
        if(getIntent().getBooleanExtra("launchedFromZoneHome", false)){
            titleBar.setTitleResource(R.string.add_zone);
        }else {
            titleBar.setTitleResource(R.string.expression_catalog_title);
        }
        // The up indicator is shown but disabled; going back is handled by the left click listener
        // calling onBackPressed.
        titleBar.upIndicator.setVisibility(View.VISIBLE);
        titleBar.upIndicator.setEnabled(false);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Only the tint is cleared; selectedIcon stays set, so add can still use an icon that no
     * longer looks selected.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (screenOn) {
            clearSelection();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearSelection();
        // Pairs with the registration in initViews; the receiver must be removed before the
        // activity is gone.
        unregisterReceiver(screenOffReceiver);
    }

    /**
     * Resets the form for a new entry: it enables and focuses the name field, shows the keyboard,
     * attaches the input listeners, clears selectedIcon, and reloads the icons into a new adapter.
     */
    public void redirectToStartScreen() {
        Logger.d("ExprCatalogActivity", "========>>>> reset");
        EditText edittext = (EditText) findViewById(R.id.new_expression_name);
        edittext.setHint(getString(R.string.new_app_collection_text));
        edittext.setEnabled(true);
        edittext.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
        bindNameInput(edittext);
        selectedIcon = null;
        iconList = catalogManager.getEntries();
        iconAdapter = new IconPicker.ImageAdapter(iconList, activity);
        imageGridView.setAdapter(iconAdapter);
    }

    /**
     * Hiding uses the window token of whatever view has focus; showing always targets the name
     * field.
     */
    private void setKeyboardHidden(boolean hidden){
        EditText edittext = (EditText) findViewById(R.id.new_expression_name);
        Activity activity = this.activity;
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if(hidden) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            inputMethodManager.showSoftInput( edittext, 0);
        }
    }

    /**
     * Leaves selectedImageView and selectedIcon as they are, so a later tap can still untint the
     * old view.
     */
    private void clearSelection() {
        if (selectedImageView != null) {
            selectedImageView.clearColorFilter();
        }
    }

    /**
     * Done, go, next and send actions hide the keyboard and are consumed; other actions return
     * false so the default handling runs. Losing focus also hides the keyboard. Each call replaces
     * any listeners set by an earlier call, since a view holds one of each.
     */
    private void bindNameInput(final EditText nameInput) {
        nameInput.requestFocus();
        final Activity activity = this.activity;
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        inputMethodManager.showSoftInput(nameInput, 0);
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_GO)
                        || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_SEND)) {
                    View view = getCurrentFocus();
                    if (view != null) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
                return false;
            }
        });
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }
}
