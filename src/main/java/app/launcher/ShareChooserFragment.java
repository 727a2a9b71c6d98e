/*
 * Shows a dialog of installed apps that can share plain text, limited to packages whose name
 * contains one of the keywords. build asks the package manager which activities handle ACTION_SEND
 * with type text/plain and filters them into shareTargets. It then either hands the targets to an
 * InnoChooser list or, when none match, shows a message with an OK button that dismisses the
 * dialog. build and populateShareTargets read context, which onCreateDialog takes from the hosting
 * activity when it is still null.
 */
package app.launcher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.common.widget.InnoChooser;

import java.util.ArrayList;
import java.util.List;

public class ShareChooserFragment extends BaseDialogFragment {
    Context context;
    ActivityChosenCallback shareCallback;
    /**
     * Cleared at the start of each populateShareTargets call, so building the dialog again does
     * not add the same targets twice.
     */
    List<ActivityInfo> shareTargets = new ArrayList<ActivityInfo>(); // 有幾個可以share的app 顯示

    // 定義哪些手機上面安裝的app可以share
    String[] targetKeywords = {"android.email", "android.mail", ".mms", "twitter.android", "facebook.katana",
            "google.android.gm", "google.android.talk", "yahoo.mobile.client.android.mail",
            "whatsapp", "google.android.apps.plus"};

    public ShareChooserFragment() {
    }

    /**
     * The no-argument constructor leaves context null, and onCreateDialog then takes it from the
     * hosting activity before build reads it.
     */
    public ShareChooserFragment(Context context, ActivityChosenCallback callback) {
        this.context = context;
        shareCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fragments recreated by the framework go through the no-argument constructor, so in that
        // case context is null until it is taken from the hosting activity here.
        if (context == null) {
            context = getActivity();
        }
        Dialog dialog = new Dialog(context, R.style.SDL_Dialog);

        // Touches outside cancel the dialog only when arguments were set. Otherwise the behaviour
        // is left as the SDL_Dialog style gives it.
        if (getArguments() != null) {
            dialog.setCanceledOnTouchOutside(true);
        }

        return dialog;
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        populateShareTargets(intent);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With at least one target, the chooser list is given the callback, this fragment and the
        // targets. Without any, the else branch builds a plain message view in their place.
        if (shareTargets.size() > 0) {
            ViewGroup v = (ViewGroup) inflater.inflate(R.layout.chooser_activity, null);
            InnoChooser listView = (InnoChooser) v.findViewById(R.id.ic_share_app);
            listView.setShareButtonClickCallBack(shareCallback);
            listView.setParentFragment(this);
            listView.setCustomLayout(shareTargets);

            builder.setView(v);
            builder.setTitle(getString(R.string.social_share_dialog_title));
        }
        else {

            // 如果沒有share目標， show dialog 說一定要有東西可以分享。
            TextView v = new TextView(getActivity());
            // The message view fills its parent, uses black 20-size text and 20 pixels of padding
            // on each side.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            v.setTextSize(20);
            v.setTextColor(Color.BLACK);
            v.setPadding(20, 20, 20, 20);
            v.setGravity(Gravity.LEFT);
            v.setLayoutParams(layoutParams);

            v.setText(getString(R.string.social_share_no_app_found));
            builder.setView(v);
            builder.setTitle(getString(R.string.social_share_dialog_title));
            // This button is added only in the no-target case. It logs the press as an analytics
            // event before dismissing.
            builder.setPositiveButton(getString(android.R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Logger.d("ChooserFragment", "OK to dismiss");
                    EventLogger.logEvent(Analytics.ActivityType.ChooserFragment, Analytics.ActionType.OK_PRESSED);
                    dismiss();
                }
            });
        }

        return builder;
    }

    // 找手機上所有可以share的app,先存到shareTargets, 之後表列給使用者自己選擇要用哪個app
    private void populateShareTargets(Intent targetIntent) {
        shareTargets.clear();

        if (targetIntent == null) return;

        PackageManager manager = context.getPackageManager();

        // Flag 0 applies no extra filtering, so every activity that accepts a plain-text
        // ACTION_SEND is checked against the keywords.
        List<ResolveInfo> resolveInfos = manager.queryIntentActivities(targetIntent, 0);
        int size = resolveInfos.size();
        for (int i = 0; i < size; i++) {
            ResolveInfo resolveInfo = resolveInfos.get(i);
            ActivityInfo activityInfo = resolveInfo.activityInfo;

            // 有包含在target keywords內的app, 依據targetKeywords 決定哪些app需要列出
            if (containsAnyKeyword(activityInfo.packageName, targetKeywords)) {

                // filter out twitter direct message!
                if (!"com.twitter.android.DMActivity".equalsIgnoreCase(activityInfo.name)){
                    shareTargets.add(activityInfo);
                }
            }
        }
    }

    private boolean containsAnyKeyword(String in, String[] keywords) {
        boolean ret = false;
        for (int i = 0; i < keywords.length; i++) {
            // A case-sensitive substring test that stops at the first hit. For example, ".mms"
            // matches a package named com.example.mms.app, while com.example.notes matches no
            // keyword and returns false.
            if (in.contains(keywords[i])) {
                ret = true;
                break;
            }
        }

        return ret;
    }
}
