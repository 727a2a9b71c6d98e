/*
 * Home-screen widget provider that shows one tip at a time, with a background image, from a tips
 * list held in static fields shared by every provider instance and the background loader. Loading
 * runs in an AsyncTask that fetches tips, keeps those matching the device operator, picks a
 * preferred start index and then redraws the widget. Broadcasts drive the rest: update and enable
 * actions reset the index and redraw, a "next" click advances the index with wraparound, and a
 * "details" click opens the current tip's URL. Whenever a redraw finds no tips, it starts another
 * load if the user has opted in.
 */
package com.zenvolio.mobilemd.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.RemoteViews;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.community.content.domain.ContentItem;
import com.zenvolio.mobilemd.community.content.domain.ContentItem.ContentType;
import com.zenvolio.mobilemd.community.content.domain.ContentItemList;

import app.launcher.ConsentChecker;
import app.launcher.CommunityTipsBackgroundFileAttribute;
import app.launcher.DeviceInfoUtil;
import app.launcher.EventLogger;
import app.launcher.FileChecker;
import app.launcher.Logger;
import app.launcher.NewsAndTipsDataManager;
import app.launcher.StringUtils;
import app.launcher.Analytics.ActionType;
import app.launcher.Analytics.ActivityType;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class TTNWidgetProvider extends AppWidgetProvider {
    /**
     * Used by updateWidget to push views to every placed instance of this provider at once, rather
     * than to specific widget ids.
     */
    static final ComponentName widgetComponent = new ComponentName("com.zenvolio.mobilemd",
            "com.zenvolio.mobilemd.widget.TTNWidgetProvider");

    private static ContentType tipsType;
    /**
     * Static so it lives on between broadcasts. It is replaced on the loader's worker thread and
     * read on the main thread by onReceive and showTips.
     */
    private static ContentItemList tipsContentList;
    /**
     * Position in tipsContentList.contentItem of the tip on screen. Every writer keeps it in range
     * with a modulo of the list size, and showTips still checks the bounds before reading.
     */
    private static int currentTipIndex = 0;

    /**
     * Counter used only by tryShowTips and reset to zero by showTips once tips are present.
     */
    private static int attemptCount = 0;

    /**
     * Builds a single RemoteViews and applies it to each requested widget id; building it may
     * start a tips load when no tips are cached.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logger.d("TTNWidgetProvider", "onUpdate");

        RemoteViews remoteViews = buildViews(context);

        Logger.v("TTNWidgetProvider","appWidgetIds.length is "+appWidgetIds.length+"||||||||||");

        for (int i = 0; i < appWidgetIds.length; i++) {
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
        }

    }

    /**
     * Runs when the first instance is placed and starts the initial tips load.
     */
    @Override
    public void onEnabled(final Context context) {
        Logger.v("TTNWidgetProvider", "onEnabled::doCall populatenews");
        scheduleTipsLoad(context);
    }

    private void scheduleTipsLoad(Context context) {
        populateTips(context);
    }

    /**
     * Click codes 1 and 2 are the values onReceive reads back from the intent data: 1 opens the
     * current tip's details and 2 moves to the next tip.
     */
    private RemoteViews buildViews(Context context) {
        Logger.v("TTNWidgetProvider", "buildUpdate");

        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_ttn);

        updateViews.setOnClickPendingIntent(R.id.tips_container_id,
                FileChecker.createWidgetPendingIntent(context, 1));
        updateViews.setOnClickPendingIntent(R.id.tips_next, FileChecker.createWidgetPendingIntent(context, 2));

        updateContents(updateViews, context);

        return updateViews;
    }

    private void updateContents(RemoteViews updateViews, Context context) {
        Logger.v("TTNWidgetProvider", "updateContents");

        showTips(context, updateViews);
    }

    /**
     * Unlike onUpdate, this redraws all instances through widgetComponent; it is called from
     * onReceive and from the loader's onPostExecute.
     */
    private void updateWidget(Context context) {
        Logger.v("TTNWidgetProvider", "updateWidget");

        RemoteViews remoteViews = buildViews(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(widgetComponent, remoteViews);
    }

    /**
     * Click and tip-refresh broadcasts are handled here first and then passed to the base class,
     * which dispatches the standard update and enable actions to onUpdate and onEnabled.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.v("TTNWidgetProvider", "onReceive");
        Logger.d("TTNWidgetProvider", "intent action: " + intent.getAction());

        if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
            Logger.v("TTNWidgetProvider", "onReceive::CATEGORY_ALTERNATIVE");
            Uri data = intent.getData();
            // The view id is the scheme-specific part of the data URI, so a non-numeric part
            // throws NumberFormatException.
            int viewId = Integer.parseInt(data.getSchemeSpecificPart());
            if (viewId == 1) // details
            {
                showDetailView(context, tipsContentList, currentTipIndex);
            }
            else if (viewId == 2) // next
            {
                EventLogger.logEvent(ActivityType.TTNWidgetProvider,
                        ActionType.NEXT_PRESSED);
                if (tipsContentList != null && tipsContentList.contentItem != null
                        && tipsContentList.contentItem.size() > 0) {
                    Logger.v("TTNWidgetProvider", "tipsContentList.contentItem.size: "
                            + tipsContentList.contentItem.size());
                    // Pre-increments and then wraps: with 3 tips, index 2 becomes 3 % 3 = 0,
                    // returning to the first tip. Nothing changes while the list is empty.
                    currentTipIndex = ((++currentTipIndex) % tipsContentList.contentItem.size());
                    updateWidget(context);
                }
            }
        } else if ("com.zenvolio.mobilemd.UPDATE_TIPS_WIDGET".equals(intent.getAction())
                || AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(intent.getAction())
                || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            // With tips present, the index restarts from the preferred index reduced modulo the
            // list size. With an empty list the index is left alone, and super.onReceive below
            // still reaches onUpdate or onEnabled for the standard actions, which start a new
            // load.
            if (tipsContentList != null && tipsContentList.contentItem != null
                    && tipsContentList.contentItem.size() > 0) {
                currentTipIndex = (FileChecker.getPreferredContentIndex(context, tipsContentList) % tipsContentList.contentItem
                        .size());

                Logger.d("TTNWidgetProvider", "current tips index for latest is " + currentTipIndex);

                updateWidget(context);
            }

        } else {
            // Any other action returns before super.onReceive, so the base class never dispatches
            // it to any of its callbacks.
            return;
        }

        super.onReceive(context, intent);

        Logger.v("TTNWidgetProvider", "onReceive::return here");
    }

    private void populateTips(Context context) {
        // Without consent no load is started, so the widget keeps whatever tips are already
        // cached.
        if (!ConsentChecker.isOptedIn(context)) {
            Logger.d("TTNWidgetProvider",
                    "Subscriber has opted out, so not schedule any Http Call related tasks!");
            return;
        }
        Logger.v("TTNWidgetProvider", "populateTips");
        // Each call starts a new task. The task reads the type passed to its constructor, not the
        // argument given to execute.
        new TipsLoadTask(ContentType.TIPS, context).execute(tipsType);
    }

    /**
     * Fills the title and background only for a valid current tip. With no tips it starts a load
     * instead and leaves the views as built.
     */
    private void showTips(Context context, RemoteViews view) {
        String title = null;
        String bgUri = null;

        // Check if tipsContentList is null or have size as 0
        if (tipsContentList == null || tipsContentList.contentItem == null
                || tipsContentList.contentItem.size() == 0) {
            Logger.v("TTNWidgetProvider",
                    "tipsContentList is NULL: so trigger onUpdate ");
            tryShowTips(context);
        } else {
            Logger.v(
                    "TTNWidgetProvider",
                    "tipsContentList is NOT NULL so set countAttempt to zero, tips count is "
                            + tipsContentList.contentItem.size());
            attemptCount = 0;

            if (currentTipIndex >= 0 && currentTipIndex < tipsContentList.contentItem.size()) {
                title = tipsContentList.contentItem.get(currentTipIndex).title;
                bgUri = tipsContentList.contentItem.get(currentTipIndex).bgUri;

            }
        }

        Logger.d("TTNWidgetProvider", "showTips: title is " + title);
        Logger.d("TTNWidgetProvider", "showTips: bgUri is " + bgUri);

        // Both the title and the background URI must be present; a tip missing either leaves the
        // views unchanged.
        if (bgUri != null && title != null ) {
            view.setTextViewText(R.id.tips_content_id_text_title, title);

            CommunityTipsBackgroundFileAttribute mCommunityTipsBackgroundFileAttribute = new CommunityTipsBackgroundFileAttribute(
                    context);
            // A null drawable keeps the layout's own background. Any other result is cast to
            // BitmapDrawable so that its bitmap can be set on the background image view.
            Drawable d = FileChecker.loadDrawableFromApk(context,
                    mCommunityTipsBackgroundFileAttribute, bgUri);
            if (d != null) {
                BitmapDrawable bd = (BitmapDrawable) d;
                Bitmap bi = bd.getBitmap();
                view.setImageViewBitmap(R.id.widget_bg, bi);
            }

            Logger.d("TTNWidgetProvider", "showTips: done");
        }
    }

    /**
     * Starting from zero, the count reaches 1, populateTips is called and the count drops back to
     * 0 within the same call, so each call on one thread reaches populateTips.
     */
    private void tryShowTips(Context context) {
        Logger.v("TTNWidgetProvider", "tryShowTips: countAttempt is[ " + attemptCount);
        attemptCount++;
        if (attemptCount == 1) {
            Logger.v("TTNWidgetProvider", "tryShowTips: will send broadcast");
            populateTips(context);
            attemptCount = 0;
        }
    }

    /**
     * Opens the URL of the tip at currentIndex in a viewer activity. An empty list, an
     * out-of-range index or an empty URL returns before the event is logged or anything is
     * launched.
     */
    private void showDetailView(Context context, ContentItemList newses, int currentIndex) {
        Logger.v("TTNWidgetProvider", "showDetailView somebody telling me that???");
        if (newses == null || newses.contentItem.size() == 0
                || currentIndex < 0 || currentIndex >= newses.contentItem.size()) {

            Logger.v("TTNWidgetProvider", "showDetailView: somebody is returning abruptly");
            return;
        }

        ContentItem news = newses.contentItem.get(currentIndex);
        Logger.v("TTNWidgetProvider", "showDetailView: somebody is NOT returning abruptly");
        String url = null;
        if (news != null) {
            url = news.url;
        }
        if (url != null) {
            Logger.v("TTNWidgetProvider", "url is : " + url);
        } else {
            Logger.v("TTNWidgetProvider", "No URL Found");
        }
        if (StringUtils.isEmpty(news.url)) {
            return;
        }

        EventLogger.logEvent(ActivityType.TTNWidgetProvider,
                ActionType.TITLE_PRESSED_TO_SEE_DETAILS, url);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A broadcast receiver's context has no activity task, so the new-task flag is needed for
        // startActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));

        context.startActivity(intent);
    }

    /**
     * An inner rather than static class, so that onPostExecute can call the provider's
     * updateWidget. doInBackground writes the shared static list and index on a worker thread.
     */
    class TipsLoadTask extends AsyncTask<ContentType, Void, Void> {
        ContentType contentType;
        Context context;

        public TipsLoadTask(ContentType type, Context ctx)
        {
            this.context= ctx;
            this.contentType=type;
        }

        @Override
        protected Void doInBackground(ContentType... contentTypes) {

            Logger.v("TTNWidgetProvider", "TTN tips Widget doInBackground");

            // The loaded list is immediately replaced by its operator-filtered copy. The index is
            // then recomputed only for a non-empty result.
            tipsContentList = NewsAndTipsDataManager.loadNewsAndTips(context, contentType);

            tipsContentList = filterByOperator();// Filter by operator
            if (tipsContentList != null && tipsContentList.contentItem != null
                    && tipsContentList.contentItem.size() > 0) {
                Logger.v("TTNWidgetProvider", "contentList size: "
                        + tipsContentList.contentItem.size());
                currentTipIndex =
                        (FileChecker.getPreferredContentIndex(context, tipsContentList) % tipsContentList.contentItem
                                .size());
            } else {
                Logger.v("TTNWidgetProvider", "contentList size is zero");
            }

            Logger.v("TTNWidgetProvider", "doInBackground is finish");

            return null; // void means null
        }

        /**
         * Filter content by current operator.
         * 
         * @return filtered content list
         */
        private ContentItemList filterByOperator() {
            // Stays empty unless both mcc and mnc are known; when they are, mcc 123 and mnc 45,
            // for example, give 12345.
            String operator = "";

            int i = 0;
            List<ContentItem> list = new ArrayList<ContentItem>();

            String mcc = DeviceInfoUtil.getMcc(context);
            String mnc = DeviceInfoUtil.getMnc(context);
            if (!StringUtils.isEmpty(mcc) && !StringUtils.isEmpty(mnc)) {
                operator = (DeviceInfoUtil.getMcc(context) + DeviceInfoUtil.getMnc(context));
            }

            for (ContentItem item : tipsContentList.contentItem) {
                Logger.v("TTNWidgetProvider", "ContentItemList i : " + i);
                i++;
                // Keeps an item whose operator equals that code, is "ALL" or is empty. When the
                // network code is unknown, only "ALL" and empty-operator items pass.
                if (operator.equals(item.operator) || "ALL".equals(item.operator)
                        || StringUtils.isEmpty(item.operator)) {
                    list.add(item);
                }
            }

            // Returns a new list object built from the kept items, which doInBackground stores in
            // place of the unfiltered list.
            return (new ContentItemList.Builder().contentItem(list).build());
        }

        /**
         * Runs on the main thread after loading. An empty result triggers no redraw, so the widget
         * keeps its current views.
         */
        protected void onPostExecute(Void result) {
            Logger.v("TTNWidgetProvider", "onPostExecute");

            if (tipsContentList != null && tipsContentList.contentItem != null
                    && tipsContentList.contentItem.size() > 0) {
                // update the view
                Logger.v("TTNWidgetProvider", "updateWidget here again");

                updateWidget(context);
            }

        }
    }

} // End of TTN widget provider
