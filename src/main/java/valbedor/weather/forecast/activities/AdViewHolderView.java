/*
 * Caches the icon and name views of one grid cell, looked up once when the holder is made, so
 * binding a reused cell only sets their content.
 */
package valbedor.weather.forecast.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import valbedor.weather.forecast.R;

/**
 * One cell of the AdActivityLast app grid (adview_listitem): the app's icon and name.
 */
public class AdViewHolderView extends RecyclerView.ViewHolder {

    public ImageView appicon;
    public TextView appname;

    public AdViewHolderView(View itemView) {
        super(itemView);
        appicon = (ImageView) itemView.findViewById(R.id.icon);
        appname = (TextView) itemView.findViewById(R.id.name);
    }
}
