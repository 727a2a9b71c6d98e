/*
 * Builds a fixed catalog of twelve recommended app collections, called zones, each with icon,
 * thumbnail and background images from the recommendedZone assets and a list of app entries marked
 * installed or not on this device. getZones returns a copy of the catalog and, when it is empty,
 * calls loadZones, whose background thread fills it. The whole fill runs while holding lock, the
 * same lock getZones and clearZones take, so getZones sees either no zones or all of them. Each
 * entry comes from buildAppEntry, which resolves icon and launch target through the package
 * manager, and each zone comes from buildZone.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class RecommendExprDataManager {

    /**
     * The constructor is private, so this factory is the only code here that creates an instance:
     * createInstance delegates to build, which wraps the given Context.
     */
    static final SingletonFactory<RecommendExprDataManager> FACTORY = new SingletonFactory<RecommendExprDataManager>() {
        @Override
        protected RecommendExprDataManager createInstance(Context context) {
            return build(context);
        }

        protected RecommendExprDataManager build(Context context) {
            return new RecommendExprDataManager(context);
        }
    };

    /**
     * Supplies the package manager, the assets and the files directory while entries and zones are
     * built, all on the loading thread.
     */
    private final Context context;

    /**
     * Private monitor for zones; populateZones holds it for the whole fill, so getZones and
     * clearZones wait until all twelve zones are in place.
     */
    private final Object lock = new Object();

    /**
     * Guarded by lock for clear and fill; getZones hands out a copy taken under the lock, so
     * callers never read this list while a background fill is adding to it.
     */
    ArrayList<CollectionConfig> zones = new ArrayList<CollectionConfig>();

    private RecommendExprDataManager(Context context) {
        this.context = context;
    }

    /**
     * After clearing, the next getZones finds the list empty and starts a fresh load; if a fill is
     * running, this waits for it and then removes everything it added.
     */
    public void clearZones(){
        synchronized (lock){
            zones.clear();
        }
    }

    /**
     * The lock is still held when loadZones starts its thread, so that thread cannot add anything
     * before this method returns: the call that triggers a load always gets an empty copy, and
     * later calls get the filled list.
     */
    public ArrayList<CollectionConfig> getZones() {
        synchronized (lock) {
            // A load already running leaves the list empty until its first zone is added, so
            // repeated calls in that window each start another thread, but a thread that finds the
            // list already filled adds nothing.
            if (this.zones.size() == 0) {
                loadZones();
            }
            return new ArrayList<CollectionConfig>(this.zones);
        }
    }

    /**
     * Each call starts a new thread without checking anything itself, and the caller gets no
     * signal when the fill is done; populateZones makes extra threads harmless by leaving a
     * non-empty list untouched.
     */
    public void loadZones() {
        new Thread("recommended Zone local") {

            @Override
            public void run() {
                populateZones();
            }

            private void populateZones() {
                synchronized (lock) {
                    // Checked under the lock, so of several waiting threads only the first to take
                    // the lock fills the list and the rest return at once.
                    if (!RecommendExprDataManager.this.zones.isEmpty()) {
                        return;
                    }
                    // Each entry string is "package/label" and buildAppEntry splits it at the
                    // slash, so a label may hold spaces and punctuation, but anything after a
                    // second slash is dropped.
                    List<AppCommunityData> datas = new ArrayList<AppCommunityData>();

                    datas.add(buildAppEntry("com.facebook.katana/Facebook"));
                    datas.add(buildAppEntry("com.google.android.apps.plus/Google+"));
                    datas.add(buildAppEntry("com.twitter.android/Twitter"));
                    datas.add(buildAppEntry("com.linkedin.android/LinkedIn"));
                    datas.add(buildAppEntry("com.snapchat.android/Snapchat"));
                    datas.add(buildAppEntry("com.skype.raider/Skype"));
                    datas.add(buildAppEntry("com.google.android.gm/Gmail"));
                    datas.add(buildAppEntry("com.pinterest/Pinterest"));

                    // Arguments are group name, icon asset, thumbnail asset, background asset,
                    // version code and display name; the version codes run 1 to 12 in the order
                    // the zones are added.
                    RecommendExprDataManager.this.zones.add(buildZone("Check In",
                            "ic_coll_comms.png", "thumbnail_zone_social.jpg",
                            "bg_zone_social.jpg", 1, "Social", datas));

                    // A new list per zone, because the previous one was just handed to buildZone
                    // and a zone holding that reference would otherwise also receive the next
                    // zone's entries.
                    datas = new ArrayList<>();

                    datas.add(buildAppEntry("com.pandora.android/Pandora"));
                    datas.add(buildAppEntry("com.netflix.mediaclient/Netflix"));
                    datas.add(buildAppEntry("com.soundcloud.android/SoundCloud"));
                    datas.add(buildAppEntry("com.google.android.youtube/YouTube"));
                    datas.add(buildAppEntry("com.spotify.music/Spotify"));
                    datas.add(buildAppEntry("com.shazam.android/Shazam"));
                    datas.add(buildAppEntry("com.vevo/Vevo "));

                    RecommendExprDataManager.this.zones.add(buildZone("Tune In",
                            "ic_coll_media.png", "thumbnail_zone_music.jpg",
                            "bg_zone_music.jpg", 2, "Media", datas));

                    datas = new ArrayList<>();

                    datas.add(buildAppEntry("com.yelp.android/Yelp"));
                    datas.add(buildAppEntry("gbis.gbandroid/GasBuddy"));
                    datas.add(buildAppEntry("com.google.android.apps.maps/Maps"));
                    datas.add(buildAppEntry("com.tripadvisor.tripadvisor/TripAdvisor"));
                    datas.add(buildAppEntry("com.xatori.Plugshare/PlugShare"));
                    datas.add(buildAppEntry("com.opentable/Open Table"));
                    datas.add(buildAppEntry("com.parkme.consumer/ParkMe"));
                    datas.add(buildAppEntry("android.lionebra.carrr_matey/Carrr Matey"));

                    RecommendExprDataManager.this.zones.add(buildZone("Bounce",
                            "ic_coll_transportation.png",
                            "thumbnail_zone_ferrari.jpg", "bg_zone_ferrari.jpg",
                            3, "Drive", datas));

                    datas = new ArrayList<>();
                    // Camera datas
                    datas.add(buildAppEntry("com.picsart.studio/PicsArt Photo Studio"));
                    datas.add(buildAppEntry("com.aviary.android.feather/Photo Editor by Aviary"));
                    datas.add(buildAppEntry("com.roidapp.photogrid/Photo Grid - Collage Maker"));
                    datas.add(buildAppEntry("com.listen5.gif/GIF Camera"));
                    datas.add(buildAppEntry("com.msearcher.camfind/CamFind - Visual Search Engine"));
                    datas.add(buildAppEntry("com.instagram.android/Instagram"));
                    datas.add(buildAppEntry("com.yahoo.mobile.client.android.flickr/Flickr"));

                    RecommendExprDataManager.this.zones.add(buildZone("Get the Shot",
                            "ic_coll_photography.png",
                            "thumbnail_zone_shot.jpg", "bg_zone_shot.jpg", 4,
                            "Camera", datas));

                    datas = new ArrayList<>();

                    datas.add(buildAppEntry("com.android.vending/Play Store"));
                    datas.add(buildAppEntry("com.headcode.ourgroceries/Our Groceries"));
                    datas.add(buildAppEntry("com.amazon.mShop.android.shopping/Amazon"));
                    datas.add(buildAppEntry("com.groupon/Groupon"));
                    datas.add(buildAppEntry("com.whaleshark.retailmenot/Retailmenot"));
                    datas.add(buildAppEntry("com.ebay.mobile/ebay"));
                    datas.add(buildAppEntry("com.instacart.client/Instacart"));
                    datas.add(buildAppEntry("com.yummly.android/Yummly"));

                    RecommendExprDataManager.this.zones.add(buildZone("Shop Smart",
                            "ic_coll_shopping.png",
                            "thumbnail_zone_deals.jpg", "bg_zone_deals.jpg", 5,
                            "Shopping", datas));

                    datas = new ArrayList<>();

                    datas.add(buildAppEntry("com.ubercab/Uber"));
                    datas.add(buildAppEntry("com.fandango/Fandango"));
                    datas.add(buildAppEntry("com.eventbrite.attendee/Eventbrite"));
                    datas.add(buildAppEntry("com.hoteltonight.android.prod/Hotel Tonight"));
                    datas.add(buildAppEntry("com.kayak.android/KAYAK"));
                    // This package also appears in the third zone; buildAppEntry runs again for
                    // it, so this zone gets its own entry object with its own install check and
                    // icon.
                    datas.add(buildAppEntry("com.opentable/Open Table"));
                    datas.add(buildAppEntry("com.nextdoor/Nextdoor"));
                    datas.add(buildAppEntry("com.nianticproject.scout/Field Trip"));

                    RecommendExprDataManager.this.zones.add(buildZone("Get Out",
                            "ic_coll_goingout.png",
                            "thumbnail_zone_street.jpg", "bg_zone_street.jpg",
                            6, "Tour", datas));

                    datas = new ArrayList<>();

                    datas.add(buildAppEntry("com.contactually.app/Contactually"));
                    datas.add(buildAppEntry("com.evernote/Evernote"));
                    datas.add(buildAppEntry("com.microsoft.office.officehub/Microsoft Office Mobile"));
                    datas.add(buildAppEntry("am.sunrise.android.calendar/Sunrise Calendar"));
                    datas.add(buildAppEntry("com.asana.app/Asana"));
                    datas.add(buildAppEntry("com.ifttt.ifttt/IF by IFTTT"));
                    datas.add(buildAppEntry("com.microsoft.office.outlook/Microsoft Outlook"));
                    datas.add(buildAppEntry("com.ideashower.readitlater.pro/Pocket"));

                    RecommendExprDataManager.this.zones.add(buildZone("Get Ahead",
                            "ic_coll_finance.png",
                            "thumbnail_zone_getitdone.jpg",
                            "bg_zone_getitdone.jpg", 7, "Productivity", datas));

                    datas = new ArrayList<>();
                    // Money datas
                    datas.add(buildAppEntry("com.wf.wellsfargomobile/Wells Fargo"));
                    datas.add(buildAppEntry("com.mint/Mint.com"));
                    datas.add(buildAppEntry("com.isis.mclient.verizon.activity/Softcard"));
                    datas.add(buildAppEntry("com.acorns.android/Acorns"));
                    datas.add(buildAppEntry("com.bloomberg.android.plus/Bloomberg+"));
                    datas.add(buildAppEntry("com.etrade.mobilepro.activity/E*TRADE"));
                    datas.add(buildAppEntry("com.seekingalpha.webwrapper/SA Stock Market"));
                    datas.add(buildAppEntry("com.schwab.mobile/Schwab"));

                    RecommendExprDataManager.this.zones.add(buildZone(
                            "Make Rain", "ic_coll_stuff.png",
                            "thumbnail_zone_rain.jpg", "bg_zone_rain.jpg", 8,
                            "Money", datas));

                    datas = new ArrayList<>();
                    // Fitness datas
                    datas.add(buildAppEntry("com.gympact.android/Pact"));
                    datas.add(buildAppEntry("com.fitnesskeeper.runkeeper.pro/RunKeeper"));
                    datas.add(buildAppEntry("com.bodybuilding.mobile/BodySpace"));
                    datas.add(buildAppEntry("digifit.virtuagym.client.android/Virtuagym"));
                    datas.add(buildAppEntry("je.fit/JEFIT Workout"));
                    datas.add(buildAppEntry("com.fitbit.FitbitMobile/Fitbit"));
                    datas.add(buildAppEntry("com.skyhealth.fitnessbuddyandroidfree/Fitness Buddy"));
                    datas.add(buildAppEntry("com.endomondo.android/Endomondo"));

                    RecommendExprDataManager.this.zones.add(buildZone("Get Fit",
                            "ic_coll_fitness.png",
                            "thumbnail_zone_getfit.jpg", "bg_zone_getfit.jpg", 9,
                            "Fitness", datas));

                    datas = new ArrayList<>();
                    // Tools datas
                    datas.add(buildAppEntry("com.surpax.ledflashlight.panel/Flashlight"));
                    datas.add(buildAppEntry("com.android.settings/Settings"));
                    datas.add(buildAppEntry("com.candl.athena/CALCU"));
                    datas.add(buildAppEntry("com.google.android.apps.translate/Translate"));
                    datas.add(buildAppEntry("tv.peel.smartremote/Smart Remote"));
                    datas.add(buildAppEntry("com.callpod.android_apps.keeper/Keeper"));
                    datas.add(buildAppEntry("com.touchtype.swiftkey/SwiftKey Keyboard "));

                    RecommendExprDataManager.this.zones.add(buildZone("Gear Up",
                            "ic_coll_setting.png", "thumbnail_zone_gear.jpg",
                            "bg_zone_gear.jpg", 10, "Tools", datas));

                    datas = new ArrayList<>();

                    datas.add(buildAppEntry("com.Seriously.BestFiends/Best Fiends"));
                    datas.add(buildAppEntry("com.rhmsoft.fm/File Manager"));
                    datas.add(buildAppEntry("com.facebook.orca/Messenger"));
                    datas.add(buildAppEntry("com.news360.news360app/News360: Personalized News"));
                    datas.add(buildAppEntry("com.ted.android/TED"));
                    // Quora and Flipboard each take their own "package/label" entry.
                    datas.add(buildAppEntry("com.quora.android/Quora"));
                    datas.add(buildAppEntry("flipboard.app/Flipboard"));
                    datas.add(buildAppEntry("com.whatsapp/WhatsApp "));

                    RecommendExprDataManager.this.zones.add(buildZone(
                            "Chill Out", "ic_coll_chilling.png",
                            "thumbnail_zone_chess.jpg", "bg_zone_chess.jpg", 11,
                            "Relax", datas));

                    datas = new ArrayList<>();
                    // HomeIn datas
                    datas.add(buildAppEntry("com.revolv.android.app/Revolv"));
                    datas.add(buildAppEntry("com.nest.android/Nest"));
                    datas.add(buildAppEntry("com.belkin.wemoandroid/WeMo"));
                    datas.add(buildAppEntry("com.mls.incontrol.home.automation/InControl Home"));
                    datas.add(buildAppEntry("com.smartthings.android/SmartThings"));
                    datas.add(buildAppEntry("org.openhab.habdroid/openHAB"));

                    // The twelfth and last zone; once it is added the lock is released and waiting
                    // getZones callers proceed.
                    RecommendExprDataManager.this.zones.add(buildZone("Home In", "ic_coll_game.png", "thumbnail_zone_game.jpg",
                            "bg_zone_game.jpg", 12, "Home", datas));

                }
            }

        }.start();
    }

    /**
     * Turns one "package/label" string into an entry with package, label, installed flag, icon
     * and, for installed apps, a summary naming the launch target. That target is the package name
     * unless the package's launcher activities pick out one component. For an app not on the
     * device the icon comes from the bundled assets and no summary is set.
     */
    private AppCommunityData buildAppEntry(String nameAppDesc) {
        // Without a slash, the whole string serves as both package and label.
        String pkg = nameAppDesc, name = pkg;
        // For "com.example.app/Example App" this yields package "com.example.app" and label
        // "Example App"; only the first two pieces are used, so "a/b/c" gives label "b".
        String[] splits = nameAppDesc.split("/");
        if (splits.length > 1) {
            pkg = splits[0];
            name = splits[1];
        }

        Drawable appIcon;

        AppCommunityData data = new AppCommunityData();
        data.setPackageName(pkg);
        data.setLabel(name);

        // The install check decides both where the icon comes from and whether a summary is set.
        boolean installed = AppListParser.isAppInstalled(context, pkg);
        data.setInstalled(installed);

        // An installed app takes its live icon, and its summary starts as the bare package name,
        // which stays if no better target is found below.
        if (installed) {
            appIcon = SystemAppHelper.getAppIcon(context, pkg);
            data.setSummary(pkg);

            if (pkg == null || pkg.contains("/")) {
                // already a component, nothing to resolve
            } else {
                PackageManager pm = context.getPackageManager();
                // With no launcher activities the list is empty and the summary remains the
                // package name.
                List<ResolveInfo> acts = SystemAppHelper
                        .queryLauncherActivities(pm, pkg, 0);
                if (acts.size() > 0) {
                    for (ResolveInfo ri : acts) {
                        String comp = SystemAppHelper.joinComponent(
                                ri.activityInfo.packageName, ri.activityInfo.name);

                        // A single launcher activity becomes the target without comparing labels;
                        // with several, the loop takes the first whose loaded label equals the
                        // entry label ignoring case, and if none matches the summary keeps the
                        // package name.
                        if (acts.size() == 1) // the only launcher activity is the entry
                            data.setSummary(comp);
                         else
                            try {
                                ComponentName cn = ComponentName.unflattenFromString(comp);
                                ActivityInfo aci = pm.getActivityInfo(cn, 0);
                                if (aci != null) {
                                    CharSequence label = aci.loadLabel(pm);
                                    if (label != null && label.toString().equalsIgnoreCase(name)) {
                                        data.setSummary(comp);
                                        break;
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                // An activity that cannot be looked up is logged and skipped, and
                                // the loop goes on to the next one.
                                Logger.e("RecommendExprDataManager", "name is not found for " + pkg, e);
                            }
                    }
                }
            }
        } else {
            // The bundled icon is looked up by package name, e.g.
            // recommendedZone/com.example.app.png in the assets; without one, the platform's
            // default activity icon is used.
            appIcon = loadAssetIcon(pkg + ".png");
            if (appIcon == null) {
                appIcon = context.getPackageManager().getDefaultActivityIcon();
            }
        }

        data.setIcon(appIcon);

        return data;
    }

    /**
     * Assembles one zone as a user-defined group with an icon drawable and three file paths taken
     * from the named assets. Each asset is run through loadAssetIcon, which passes the decoded
     * image to saveIcon under its asset name, while the zone stores paths in the app's files
     * directory under those same names.
     */
    private CollectionConfig buildZone(String name, String icon1,
                                              String icon2, String bgUri, int versionCode,
                                              String displayName, List<AppCommunityData> datas) {
        String assertPath = context.getFilesDir() + File.separator;

        CollectionConfig zone = new CollectionConfig();
        zone.setGroupType(AppGroupDescriptor.GroupType.UserDefined);

        zone.setGroupName(name);

        Drawable appIcon;

        appIcon = loadAssetIcon(icon1);
        zone.setIcon(appIcon);
        zone.setIconUri(assertPath + icon1);
        // Only the icon drawable is kept on the zone; the thumbnail and background drawables are
        // loaded for the saveIcon call inside loadAssetIcon, and the zone records just their paths
        // as footer and background URI.
        appIcon = loadAssetIcon(icon2);
        zone.setFooter(assertPath + icon2);
        appIcon = loadAssetIcon(bgUri);
        zone.setBgUri(assertPath + bgUri);

        // Called after name, icon and paths are set, because the zone itself is passed in to
        // derive the image path.
        String d = BitmapHelper.getInstance().getExprImagePath(context,
                zone);
        zone.setImagePath(d);
        zone.setExpiryTime(0L);
        zone.setVersionCode(versionCode);
        zone.setDisplayName(displayName);
        zone.setExprApps(datas);
        Logger.d("RecommendExprDataManager", "expr: " + zone.toString());
        return zone;
    }

    /**
     * Decodes recommendedZone/<filename> from the app assets and returns the drawable, or null
     * when the asset cannot be opened or decoded. Any exception is logged rather than thrown, so a
     * missing asset never stops a zone from being built.
     */
    private Drawable loadAssetIcon(String filename) {
        InputStream is = null;
        Drawable d = null;
        try {
            String path = "recommendedZone" + File.separator + filename;
            is = context.getAssets().open(path);
            d = Drawable.createFromStream(is, null);

            // If saving throws, the catch only logs it and d is already set, so the decoded
            // drawable is still returned.
            RecommendExprDataManager2.saveIcon(context, d, filename);
        } catch (Exception e) {
            Logger.e("RecommendExprDataManager", "could not get decode bitmap : " + e.getMessage());
        } finally {
            // The stream is closed even after a failure, and an error while closing is only
            // logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.e("RecommendExprDataManager", "closing InputStream is failed: " + e.getMessage());
                }
            }
        }

        return d;
    }
}
