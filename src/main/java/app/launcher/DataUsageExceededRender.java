/*
 * Renderer mapped to MOBILE_DATA_USAGE alerts; it supplies only a fixed icon and one fixed
 * expanded-text string resource.
 */
package app.launcher;

import com.zenvolio.mobilemd.R;

public class DataUsageExceededRender extends AbstractNotificationRenderer {

    @Override
    public int getIconResId(){
        return R.drawable.ic_data_usage;
    }

    @Override
    protected String getExpandedText(){
        return activity.getResources().getString(R.string.data_usage_exceeded_content);
    }
}
