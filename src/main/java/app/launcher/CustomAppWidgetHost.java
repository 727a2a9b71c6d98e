package app.launcher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * Widget host of the launcher pages; its views are WidgetHostViews.
 */
public class CustomAppWidgetHost extends AppWidgetHost {

    public CustomAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        // Every hosted widget gets a WidgetHostView. The widget id and provider info are not used
        // here.
        return new WidgetHostView(context);
    }
}
