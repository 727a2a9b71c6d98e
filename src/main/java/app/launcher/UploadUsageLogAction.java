/*
 * Triggers a usage-log upload by starting UploadService with the UPLOAD_UsageRpts action. The
 * intent names the service class explicitly, so only that component receives it; the other upload
 * actions differ only in the action suffix.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.uploader.UploadService;

import java.util.Map;

public class UploadUsageLogAction implements EventAction {

    /**
     * Upload UsageLog
     */
    @Override
    public void execute(EventContext ctx, Map<String, String> attrs) {
        Logger.i("UploadUsageLogAction", "ECA - Uploading usage log...");
        Context context = ctx.getContext();
        Intent intent = new Intent();
        intent.setAction("com.zenvolio.action.UPLOAD_UsageRpts");
        intent.setComponent(new ComponentName(context, UploadService.class));
        context.startService(intent);
    }

}
