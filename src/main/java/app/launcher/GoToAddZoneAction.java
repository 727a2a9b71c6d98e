package app.launcher;

import android.content.Intent;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.util.Map;

/**
 * Opens the launcher on the zone page (page 1) with the zone editor expanded to add a zone.
 */
public class GoToAddZoneAction implements EventAction {

    @Override
    public void execute(EventContext ctx, Map<String, String> params) {
        Intent intent = new Intent(ctx.getContext(), ApplicationMobileMD.launcherActivityClass);
        // NEW_TASK allows starting from a non-activity context. RESET_TASK_IF_NEEDED applies when
        // the launcher task already exists.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Page 1 and zone_expand must match the extras the launcher reads.
        intent.putExtra("pagePos", 1);
        intent.putExtra("zone_expand", true);
        ctx.getContext().startActivity(intent);
    }
}
