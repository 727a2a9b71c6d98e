/*
 * Starts UploadService with the UPLOAD_UsageRpts_First action, the variant for the first-install
 * upload. Event attributes are ignored, and the explicit component routes the intent only to
 * UploadService.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenvolio.uploader.UploadService;

import java.util.Map;

public class UploadUsageLogAtFirstInstallAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> attrs) {
        Logger.i("UploadUsageLogAtFirstInstallAction", "ECA - Uploading usage log...");
        Context context = ctx.getContext();
        Intent intent = new Intent();
        intent.setAction("com.zenvolio.action.UPLOAD_UsageRpts_First");
        intent.setComponent(new ComponentName(context, UploadService.class));
        context.startService(intent);
    }

}
