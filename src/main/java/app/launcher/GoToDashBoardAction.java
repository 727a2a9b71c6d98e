package app.launcher;

import android.content.Intent;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.util.Map;

/**
 * Opens the launcher on its dashboard page (page 0).
 */
public class GoToDashBoardAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> params) {
        Intent intent = new Intent(ctx.getContext(), ApplicationMobileMD.launcherActivityClass);
        // NEW_TASK allows starting from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Page 0 is the dashboard.
        intent.putExtra("pagePos", 0);
        ctx.getContext().startActivity(intent);
    }
}
