/*
 * Runs a short sequence of overlay windows added straight to the WindowManager: a draggable card
 * that pages through the non-empty APN fields one at a time, a description panel with a
 * test-connection button, and a result panel. show builds the card through ApnEditCard and
 * addEditCard, and showDescription adds the panel. Pressing the panel's button starts a
 * ConnectionTestTask: its onPreExecute swaps the description panel for the result panel, and its
 * onPostExecute fills in the outcome. Each view lives in a field that is null while its window is
 * off screen, and the add and remove methods check or clear these fields. screenHeight and
 * layoutParams are shared between the add methods, the card's resize toggle and refresh.
 */
package app.launcher;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.ApplicationMobileMD;
import com.zenvolio.mobilemd.R;

import java.util.ArrayList;
import java.util.List;

public class ApnFloatWindow implements FloatWindowController {
    private boolean cardShown = false;
    /**
     * Layout of the edit card window; it is the same object the drag listener moves, so the resize
     * toggle and refresh reapply the card's dragged position.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Screen height in pixels from the most recent add method, read later by the card's resize
     * toggle to size the card.
     */
    private int screenHeight;
    /**
     * Each of these views is non-null only while its window is attached; the remove methods null
     * it, so the next show inflates a new one.
     */
    private View cardView;
    private View successView;
    private View descriptionView;
    /**
     * Set when the user taps the return button after a successful test; only reset clears it.
     */
    private boolean returnRequested = false;
    /**
     * Task of the latest connection test, kept so that a rerun or removeSuccessView can cancel it.
     */
    private ConnectionTestTask connectionTask = null;

    ApnFloatWindow(Context context) {
        this.context = context;
    }

    private Context context;
    private boolean cardExpanded = false;

    @Override
    public void show(ContentValues apnSettings) {
        // While the card is up, repeated calls do nothing and their settings are ignored;
        // hideEditCard nulls cardView, so a later call builds a new card.
        if (cardView == null) {
            createEditCard(apnSettings);
        }

    }

    /**
     * Empty hook, called once the card view is built and before its window is added.
     */
    @Override
    public void onShown() {
    }

    /**
     * Starts a new fix session with the state of an earlier one cleared.
     */
    @Override
    public void init() {
        reset();
    }

    /**
     * Lays the edit card out again with its current parameters, if it is on screen.
     */
    @Override
    public void refresh() {
        // updateViewLayout needs the view to be attached, and a non-null cardView marks that here
        // because hideEditCard nulls it after removal.
        if (cardView != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.updateViewLayout(cardView, layoutParams);
        }
    }

    /**
     * Empty hook, called after a failed test's result panel is closed.
     */
    public void onDismiss() {

    }

    private void createEditCard(ContentValues apnSettings) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        BaseCard apnCard = new ApnEditCard(context, apnSettings);
        // Container and state are null because the view goes straight into its own window rather
        // than into a parent layout; cardView must be set before addEditCard attaches it.
        cardView = apnCard.createView(inflater, null, null);
        onShown();
        addEditCard();
    }

    private void addEditCard() {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = 2002; /* WindowManager.LayoutParams.TYPE_PHONE */
        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps key input with the app below, and NOT_TOUCH_MODAL lets touches
        // outside the card reach the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        int screenWidth = 0;

        // Display.getSize is available from API 13, so the size and start position are only read
        // there.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            // On a 1080x1920 screen this places the card at x = 129, y = -576, with a width of 810
            // set below.
            params.x = (int)(screenWidth * 0.12);
            params.y = (int)(- screenHeight * 0.3);
        }

        params.width = (int)(screenWidth * 0.75);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        layoutParams = params;
        // On ACTION_DOWN the listener records the raw touch point and the window position; each
        // ACTION_MOVE sets the position to that start plus the finger's offset. E.g. a touch down
        // at (100, 200) with the window at (129, -576), followed by a move to (130, 180), gives
        // (159, -596).
        cardView.setOnTouchListener(new View.OnTouchListener() {
            int paramX, paramY;
            int touchDownX, touchDownY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = (int) event.getRawX();
                        touchDownY = (int) event.getRawY();
                        paramX = params.x;
                        paramY = params.y;
                    }
                    break;

                    case MotionEvent.ACTION_UP:
                        break;

                    case MotionEvent.ACTION_MOVE: {
                        int screenX = (int) event.getRawX();
                        int screenY = (int) event.getRawY();
                        params.x = screenX - touchDownX + paramX;
                        params.y = screenY - touchDownY + paramY;
                        layoutParams = params;
                        windowManager.updateViewLayout(cardView, params);
                    }
                    break;
                }
                // Returning true consumes every event, which keeps the ACTION_MOVE events coming
                // after ACTION_DOWN.
                return true;
            }
        });

        // Added last, after the listener is set and layoutParams is stored, so refresh and the
        // toggle can update the window at once.
        windowManager.addView(cardView, params);
    }

    @Override
    public void hideEditCard() {
        if (cardView != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(cardView);
            cardView = null;
            // Cleared together with the view, so a later card starts from the expanded state that
            // createView sets.
            cardExpanded = false;
        }
    }

    @Override
    public void showDescription() {
        // Not shown while a result panel is up, since the result panel takes the description
        // panel's place.
        if (descriptionView == null && successView == null) {
            addDescriptionView();
        }
    }

    private void addDescriptionView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = 2002; /* WindowManager.LayoutParams.TYPE_PHONE */
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        int screenWidth = 0;

        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            // On a 1080x1920 screen this panel is 972 wide and 825 high, offset 384 down.
            params.x = 0;
            params.y = (int)(screenHeight * 0.2);
        }

        params.width = (int)(screenWidth * 0.9);
        params.height = (int)(screenHeight  * 0.43);


        descriptionView = inflater.inflate(R.layout.float_card_description_view, null);

        // Same drag logic as the edit card, but it moves only the description window and leaves
        // layoutParams alone.
        View.OnTouchListener dragListener = new View.OnTouchListener() {
            int paramX, paramY;
            int touchDownX, touchDownY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = (int) event.getRawX();
                        touchDownY = (int) event.getRawY();
                        paramX = params.x;
                        paramY = params.y;
                    }
                    break;

                    case MotionEvent.ACTION_UP:
                        break;

                    case MotionEvent.ACTION_MOVE: {
                        int screenX = (int) event.getRawX();
                        int screenY = (int) event.getRawY();
                        params.x = screenX - touchDownX + paramX;
                        params.y = screenY - touchDownY + paramY;
                        windowManager.updateViewLayout(descriptionView, params);
                    }
                    break;
                }
                return true;
            }
        };

        View contentsView = descriptionView.findViewById(R.id.description_contents_view_id);
        // Set on both the root and the inner contents view, so a drag that starts on the contents
        // also moves the panel.
        descriptionView.setOnTouchListener(dragListener);
        contentsView.setOnTouchListener(dragListener);

        // Each tap starts a fresh ConnectionTestTask, whose onPreExecute replaces this panel with
        // the result panel.
        View view = descriptionView.findViewById(R.id.fix_apn_test_conn);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A rerun cancels the current task and runs a new one, as an AsyncTask executes
                // only once.
                if (connectionTask != null)
                    connectionTask.cancel(true);
                connectionTask = new ConnectionTestTask();

                connectionTask.execute();
            }
        });

        EventLogger.logEvent(Analytics.ActivityType.FloatWindowManager, Analytics.ActionType.DESCRIPTION_VIEW_CREATED);
        windowManager.addView(descriptionView, params);
    }

    private void showSuccess() {
        // If a result panel already exists, it is put back into its progress state; addSuccessView
        // then runs in every case.
        if (successView != null) {
            showTestingState();
        }
        addSuccessView();
    }

    private void addSuccessView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = 2002; /* WindowManager.LayoutParams.TYPE_PHONE */
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        int screenWidth = 0;

        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;

            // On a 1080x1920 screen this panel is 972 wide, wraps its content in height and sits
            // 576 down.
            params.x = 0;
            params.y = (int)(screenHeight * 0.3);
        }

        params.width = (int)(screenWidth * 0.9);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;


        successView = inflater.inflate(R.layout.float_card_success_view, null);
        successView.setOnTouchListener(new View.OnTouchListener() {
            int paramX, paramY;
            int touchDownX, touchDownY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = (int) event.getRawX();
                        touchDownY = (int) event.getRawY();
                        paramX = params.x;
                        paramY = params.y;
                    }
                    break;

                    case MotionEvent.ACTION_UP:
                        break;

                    case MotionEvent.ACTION_MOVE: {
                        int screenX = (int) event.getRawX();
                        int screenY = (int) event.getRawY();
                        params.x = screenX - touchDownX + paramX;
                        params.y = screenY - touchDownY + paramY;
                        windowManager.updateViewLayout(successView, params);
                    }
                    break;
                }
                return true;
            }
        });
        View returnView = successView.findViewById(R.id.apn_return_to_mobie);
        // The return button stays hidden until updateResultCard has a result to act on.
        returnView.setVisibility(View.GONE);
        EventLogger.logEvent(Analytics.ActivityType.FloatWindowManager, Analytics.ActionType.TEST_CONNNECTION_PRESSED);

        // The description panel is removed and nulled before the result panel is added, so
        // showDescription's guard now sees the result panel instead.
        windowManager.removeView(descriptionView);
        descriptionView = null;
        windowManager.addView(successView, params);
    }

    /**
     * Called from onPostExecute once successView is known to be non-null; it swaps the progress
     * indicator for a good or bad status icon and text, then shows the return button with a
     * handler for that outcome.
     */
    private void updateResultCard(boolean connected) {
        int drawableId = connected ? R.drawable.icon_status_good : R.drawable.icon_status_bad;
        int stringId = connected ? R.string.apn_fix_success_ics : R.string.apn_fix_fail_ics;
        ImageView imageView = (ImageView)successView.findViewById(R.id.apn_fix_result_image);

        imageView.setVisibility(View.VISIBLE);
        TextView textView = (TextView)successView.findViewById(R.id.apn_fix_result_text);
        View progress = successView.findViewById(R.id.apn_fix_result_progress);

        // INVISIBLE rather than GONE keeps the progress view's layout space.
        progress.setVisibility(View.INVISIBLE);
        imageView.setImageResource(drawableId);
        textView.setText(context.getString(stringId));

        View v = successView.findViewById(R.id.apn_return_to_mobie);
        v.setVisibility(View.VISIBLE);

        int returnStringId = connected ? R.string.return_to_mobie : R.string.return_to_test;
        TextView titleText = (TextView) successView.findViewById(R.id.card_action_text);
        titleText.setText(returnStringId);

        // A success opens the launcher activity in a new task, which a start from a non-activity
        // context needs; a failure closes the result panel and calls onDismiss.
        if (connected) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the activity starts, so isReturnRequested reports it from then
                    // on.
                    returnRequested = true;
                    Intent startActivityIntent = new Intent();
                    startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityIntent.setClass(context, ApplicationMobileMD.launcherActivityClass);
                    context.startActivity(startActivityIntent);
                }
            });
        } else {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSuccessView();
                    onDismiss();
                }
            });
        }
    }

    /**
     * Reverses updateResultCard's view changes: hides the status icon and shows the progress
     * indicator with the testing text.
     */
    private void showTestingState() {
        ImageView imageView = (ImageView)successView.findViewById(R.id.apn_fix_result_image);
        imageView.setVisibility(View.GONE);
        TextView testTextView = (TextView)successView.findViewById(R.id.apn_fix_result_text);
        View progress = successView.findViewById(R.id.apn_fix_result_progress);

        progress.setVisibility(View.VISIBLE);
        testTextView.setText(context.getString(R.string.apn_fix_testing));
    }

    @Override
    public void removeDescriptionView() {
        if (descriptionView != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(descriptionView);
            descriptionView = null;
        }
    }

    @Override
    public void reset() {
        // Drops the task reference without cancelling the task; only removeSuccessView and a rerun
        // cancel a running test.
        cardExpanded = false;
        cardShown = false;
        returnRequested = false;
        connectionTask = null;
    }

    @Override
    public void removeSuccessView() {
        if (successView != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(successView);
            // cancel(true) interrupts the background thread, which ends the five-second wait in
            // testConnection early; AsyncTask then skips onPostExecute.
            if (connectionTask != null) {
                connectionTask.cancel(true);
            }
            connectionTask = null;
            successView = null;
        }
    }

    @Override
    public boolean isReturnRequested() {
        return returnRequested;
    }

    /**
     * Builds the card's view: a title row, an icon that toggles between a short and a tall card,
     * and a pager over the APN fields.
     */
    class ApnEditCard extends BaseCard {
        Context context;
        ContentValues settings;
        View cardView;
        ImageView  closeIcon;
        /**
         * Tracks the size toggle; createView sets it to true because the card starts out tall.
         */
        boolean expanded = false;
        /**
         * values and keys are index-aligned: values holds each setting's text and keys the
         * matching display name from the second resource array.
         */
        List<String> values = new ArrayList<String>();
        List<String> keys = new ArrayList<String>();
        /**
         * Index of the field on show, kept within 0 to values.size() - 1 by the arrows.
         */
        int pageIndex;

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        ApnEditCard(Context context, ContentValues apnSettings) {
            this.context = context;
            this.settings = apnSettings;


            // The two arrays are read in parallel by index: the first gives the ContentValues keys
            // to look up and the second the label to show, so both must list fields in the same
            // order.
            String[] keyConfEntryList = this.context.getResources().getStringArray(R.array.apn_key_conf_entry_list);
            String[] apnKeyList = this.context.getResources().getStringArray(R.array.apn_key_entryvalues_list);

            for(int i = 0; i < keyConfEntryList.length; i ++) {
                String value = apnSettings.getAsString(keyConfEntryList[i]);
                // Skips fields that are absent, empty or the literal text "null", so only set
                // fields become pages; with three filled fields out of ten, the pager has three
                // pages.
                if (value != null && !value.equals("null") && !value.equals("")) {
                    keys.add(apnKeyList[i]);
                    values.add(value);
                }
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            EventLogger.logEvent(Analytics.ActivityType.FloatWindowManager, Analytics.ActionType.EDIT_VIEW_CREATED);
            cardView = inflater.inflate(R.layout.float_card_view, null);

            TextView titleText = (TextView) cardView.findViewById(R.id.card_title_id);
            titleText.setText(getTitle());

            ImageView cardIcon = (ImageView) cardView.findViewById(R.id.card_icon_id);
            cardIcon.setImageResource(R.drawable.icon_mobie);

            closeIcon = (ImageView)cardView.findViewById(R.id.close_icon_id);
            closeIcon.setImageResource(R.drawable.icon_bt_less);
            expanded = true;
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the icon flips the card size: a tall card shrinks to 16% of the
                    // screen height at y = -30%, and a short one grows to 80% at y = 2%. On a
                    // 1920-high screen that is 307 high at -576, or 1536 at 38.
                    int height = expanded ? (int)(screenHeight * 0.16) : (int)(screenHeight * 0.8);
                    int yPos = expanded ? (int)(- screenHeight * 0.3) : (int)(screenHeight * 0.02);


                    final int newId = expanded ? R.drawable.icon_bt_more : R.drawable.icon_bt_less;
                    final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                    // Edits the shared layoutParams rather than a copy, so the card's dragged x is
                    // kept and refresh later reapplies the new size.
                    layoutParams.height = height;
                    layoutParams.y = yPos;
                    expanded = ! expanded;

                    closeIcon.setImageResource(newId);
                    // Updates the outer window's view, which is the same view this card returned
                    // from createView.
                    windowManager.updateViewLayout(ApnFloatWindow.this.cardView, layoutParams);
                }
            });

            // bindNavigation needs cardView already inflated, as it looks up its child views.
            bindNavigation(inflater);
            cardExpanded = true;
            cardShown = true;

            return cardView;
        }

        private void bindNavigation(LayoutInflater inflater) {
            //描绘content
            View leftImage = cardView.findViewById(R.id.previous_icon_id);
            View rightImage = cardView.findViewById(R.id.next_icon_id);

            final LinearLayout leftLayout = (LinearLayout) cardView.findViewById(R.id.apn_text_container_id);
            final ApnTextRow row = new ApnTextRow(context, inflater, leftLayout);
            // Shows the first field at once; keys must hold at least one entry, or get(0) throws
            // IndexOutOfBoundsException.
            row.addLine(null, keys.get(0), null, 0, null, null).setSummary((CharSequence) values.get(0));
            pageIndex = 0;
            // The arrows clear the container and add the neighbouring field; with three pages the
            // right arrow stops at index 2 and the left arrow at 0.
            leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pageIndex > 0) {
                        leftLayout.removeAllViews();
                        pageIndex--;
                        row.addLine(null, keys.get(pageIndex), null, 0, null, null).setSummary((CharSequence) values.get(pageIndex));
                    }
                }
            });

            rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pageIndex < values.size() - 1) {
                        leftLayout.removeAllViews();
                        pageIndex++;
                        row.addLine(null, keys.get(pageIndex), null, 0, null, null).setSummary((CharSequence) values.get(pageIndex));
                    }
                }
            });
        }

        @Override
        public String getTitle() {
            return context.getString(R.string.internet_apn_fixing_apn_title);
        }

        @Override
        protected void populateBody(LayoutInflater inflater, LinearLayout layout) {

        }
    }

    /**
     * Runs one connection test: onPreExecute and onPostExecute run on the UI thread and change the
     * overlay windows, while doInBackground does the waiting and the network check off it.
     */
    class ConnectionTestTask extends AsyncTask<Void, Void, Boolean> {
        public ConnectionTestTask() {
        }

        @Override
        protected void onPreExecute() {
            // Swaps in the result panel in its testing state before any background work starts.
            showSuccess();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return testConnection(params);
        }

        /**
         * Waits five seconds, then forces a request over the mobile network; returns false if the
         * wait is interrupted or the check throws.
         */
        protected Boolean testConnection(Void... urls) {
            boolean connected = false;
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                Logger.v("FloatWindowManager", "test conn is interrupted");
                return false;
            }

            try {
                connected = CellularNetworkUtil.forceMobileConnection(ApplicationMobileMD.getAppContext(), "http://www.google.com");
            } catch (Exception ignored) {
            }
            return connected;
        }

        @Override
        protected void onPostExecute(Boolean connected) {
            // successView may have been removed while the test ran, in which case the result is
            // dropped.
            if (successView != null)
                updateResultCard(connected.booleanValue());
        }
    }
}
