/*
 * Starts UploadService with the UPLOAD_UsageRpts_Wifi action. The explicit ComponentName routes
 * the intent only to UploadService, and the event attributes are not read.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.uploader.UploadService;

import java.util.Map;

public class UploadUsageLogWifiAction implements EventAction {

    /**
     * Upload UsageLog
     */
    @Override
    public void execute(EventContext ctx, Map<String, String> attrs) {
        Logger.i("UploadUsageLogWiFiAction", "ECA - Uploading usage log...");
        Context context = ctx.getContext();
        Intent intent = new Intent();
        intent.setAction("com.zenvolio.action.UPLOAD_UsageRpts_Wifi");
        intent.setComponent(new ComponentName(context, UploadService.class));
        context.startService(intent);
    }

}
