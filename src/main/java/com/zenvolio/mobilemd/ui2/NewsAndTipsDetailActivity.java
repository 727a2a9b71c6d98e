/*
 * Shows one news or tip item whose title and body arrive as intent extras, with the screen's title
 * resource also taken from the extras.
 */
package com.zenvolio.mobilemd.ui2;

import android.os.Bundle;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;
import com.zenvolio.mobilemd.ui.IconPredefinedSherlockActivity;

public class NewsAndTipsDetailActivity extends IconPredefinedSherlockActivity {

    private int titleResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Bundle param = getIntent().getExtras();
        // Read before super.onCreate so getTitleResId already returns the passed value if the base
        // class asks for it during setup. Falls back to the news-and-tips title when the extra is
        // absent.
        titleResId = param.getInt("ACTIVITY_TITLE_ID", R.string.news_and_tips_title);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_and_tips_detail);
        // When a key is missing, that text view keeps whatever text the layout gives it.
        if (param.containsKey("TITLE"))  {
            TextView titleTV = (TextView) findViewById(R.id.news_title_text);
            titleTV.setText(param.getString("TITLE"));
        }

        if (param.containsKey("CONTENT"))  {
            TextView contentTV = (TextView) findViewById(R.id.news_content_text);
            contentTV.setText(param.getString("CONTENT"));
        }
    }

    @Override
    protected int getTitleResId() {
        return this.titleResId;
    }
}
