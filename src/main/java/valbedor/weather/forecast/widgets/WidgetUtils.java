/*
 * Intent action strings used by the widget code. Only WIDGET_ACTION_UPDATE is public.
 */
package valbedor.weather.forecast.widgets;

public class WidgetUtils {
    public static final String WIDGET_ACTION_UPDATE = "tohsoft.com.widgetsexample.intent.action.ACTION_UPDATE";

    /**
     * These four are package-private, so only classes in this package can name them.
     */
    static final String WIDGET_REFRESH_ACTION = "tohsoft.com.widgetsexample.intent.action.ACTION_REFRESH";
    static final String WIDGET_UPDATE_ACTION_PREVIEW = "tohsoft.com.widgetsexample.intent.action.ACTION_PREVIEW";
    static final String WIDGET_UPDATE_ACTION_NEXT = "tohsoft.com.widgetsexample.intent.action.ACTION_NEXT";
    static final String WIDGET_ACTION_HOME = "tohsoft.com.widgetsexample.intent.action.WIDGET_ACTION_HOME";
}
