/*
 * Stand-in for the host's part: Robolectric 4.18.1 shadows only the int and int[] forms of
 * AppWidgetManager.updateAppWidget, and its ComponentName form does nothing there. On a device
 * that form redraws every instance of the provider; this shadow hands it on to the widget ids
 * bound to that provider. Compiled for the tests only, registered in robolectric.properties.
 */
package host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowWidgetManager extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
