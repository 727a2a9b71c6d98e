/*
 * Starts UploadService with the UPLOAD_UsageRpts_BedTime action, one of several upload variants
 * that share the same service and differ only in this action string; the explicit component routes
 * the intent only to that service.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.uploader.UploadService;

import java.util.Map;

public class UploadUsageLogBedTimeAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> attrs) {
        Logger.i("UploadUsageLogBedTimeAction", "ECA - Uploading usage log...");
        Context context = ctx.getContext();
        Intent intent = new Intent();
        intent.setAction("com.zenvolio.action.UPLOAD_UsageRpts_BedTime");
        intent.setComponent(new ComponentName(context, UploadService.class));
        context.startService(intent);
    }
}
