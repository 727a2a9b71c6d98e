/*
 * Builds a grid of buttons from a list of ActivityInfo entries, each button showing that entry's
 * label with its icon above the text. The grid size comes from the ic_rows and ic_columns
 * attributes read in the constructor. setCustomLayout fills rows until either the row count is
 * used up or the list runs out. Tapping a button logs the entry, hands it to the chooser callback,
 * then dismisses the parent fragment if one was set. The callback must be set before any button is
 * tapped, because the click handler calls it without checking for null.
 */
package com.zenvolio.mobilemd.common.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import app.launcher.ActivityChosenCallback;
import app.launcher.Analytics;
import app.launcher.EventLogger;
import app.launcher.Logger;
import app.launcher.ShareChooserFragment;
import com.zenvolio.mobilemd.R;

import java.util.List;

public class InnoChooser extends TableLayout {
    /**
     * Used when an attribute is absent; with 0 rows the grid stays empty.
     */
    private int defaultValue = 0;
    private int rows;
    private int columns;
    private ActivityChosenCallback shareButtonClickCallBack;
    List<ActivityInfo> items;
    ShareChooserFragment parentFragment;
    Context context;
    public InnoChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The styled attributes are recycled in the finally block, so they are released even if a
        // read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.InnoChooser, 0, 0);
        try{
            rows = a.getInt(R.styleable.InnoChooser_ic_rows, defaultValue);
            columns = a.getInt(R.styleable.InnoChooser_ic_columns, defaultValue);
        } finally {
            a.recycle();
        }
    }

    public void setParentFragment(ShareChooserFragment sharingDialogFragment) {
        this.parentFragment = sharingDialogFragment;
    }

    public void setCustomLayout(List<ActivityInfo> itemList) {
        items = itemList;
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
        // Worked example: rows 2, columns 3, four items gives row 0 with items 0 to 2 and row 1
        // with item 3 plus two blank buttons. With seven items the seventh is not shown because
        // the row limit stops the loop. Each call appends rows to any already added.
        for(int i = 0 ; i < rows && columns*i < itemList.size() ; i++) {
            TableRow row = new TableRow(context);
            row.setLayoutParams(new TableRow.LayoutParams());
            for(int k = 0 ; k < columns;k++) {
                Button view = new Button(context);
                view.setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setTextColor(Color.WHITE);
                view.setTextSize(11);
                // Cells past the end of the list stay as blank buttons with no listener, so every
                // row keeps the same number of equally weighted cells.
                if ( columns*i + k < itemList.size()) {
                    configureButton(view, columns*i + k);
                }
                row.addView(view);
            }
            this.addView(row);
        }

    }

    /**
     * The listener keeps only the index and reads the items field at click time, so it uses
     * whichever list was most recently passed to setCustomLayout.
     */
    private void configureButton(Button button, final int position) {
        button.setText(items.get(position).loadLabel(context.getPackageManager()).toString());
        button.setCompoundDrawablesWithIntrinsicBounds(null, items.get(position).loadIcon(context.getPackageManager()), null, null);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("InnoChooser", "Click " + items.get(position).toString());
                EventLogger.logEvent(Analytics.ActivityType.InnoChooser, Analytics.ActionType.GENERIC_BUTTON_PRESSED, items.get(position).toString());
                shareButtonClickCallBack.onActivityChosen(items.get(position));
                if(parentFragment != null) {
                    try{
                        // If dismiss throws IllegalStateException, it is logged and the click
                        // otherwise completes normally.
                        parentFragment.dismiss();
                    } catch (IllegalStateException e){
                        Logger.e("InnoChooser", "IllegalStateException");
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    public ActivityChosenCallback getShareButtonClickCallBack() {
        return shareButtonClickCallBack;
    }

    public void setShareButtonClickCallBack(ActivityChosenCallback shareButtonClickCallBack) {
        this.shareButtonClickCallBack = shareButtonClickCallBack;
    }
}
