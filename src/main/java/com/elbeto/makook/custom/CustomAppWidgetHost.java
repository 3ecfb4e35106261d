package com.elbeto.makook.custom;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * Widget host whose views are CustomAppWidgetHostView, so a long press on a widget reaches the
 * launcher.
 */
public class CustomAppWidgetHost extends AppWidgetHost {

    public CustomAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new CustomAppWidgetHostView(context);
    }
}
