/*
 * Gives the widget host a new ViewsFactory for each request, built on the application context and
 * the widget's intent.
 */
package valbedor.weather.forecast.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new ViewsFactory(getApplicationContext(), intent));
    }
}
