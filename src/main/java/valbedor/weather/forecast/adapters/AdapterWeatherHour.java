/*
 * Lists hourly forecast cells. Each cell shows a small icon, the rounded temperature (the stored
 * value or the Utils.convertFtoC result, chosen by isFahrenheit) and a time label formatted in
 * mTimeZone. A tap reports the view to onMenuClickListener with false. Every touch event reports
 * the view and its adapter position to onMenuTouchListener.
 */
package valbedor.weather.forecast.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import valbedor.weather.forecast.R;
import valbedor.weather.forecast.models.Weather.DataHour;
import valbedor.weather.forecast.utils.Utils;
import valbedor.weather.forecast.weather.OnMenuClickListener;
import valbedor.weather.forecast.weather.OnMenuTouchListener;

import java.util.ArrayList;

public class AdapterWeatherHour extends RecyclerView.Adapter<AdapterWeatherHour.ViewHolder> {

    private ArrayList<DataHour> arrData;
    protected Context mContext;
    private OnMenuClickListener onMenuClickListener;
    private OnMenuTouchListener onMenuTouchListener;
    private String mTimeZone;
    private boolean isFahrenheit;
    /**
     * Chooses the style of the time label. True combines getHourAndMutineFormat with
     * formatTimeHour; false uses getHourAndMutine alone.
     */
    private boolean isFormatHour;

    public AdapterWeatherHour(Context context, ArrayList<DataHour> arrData, String mTimeZone, boolean isFahrenheit, boolean isFormatHour, OnMenuClickListener onMenuClickListener, OnMenuTouchListener onMenuTouchListener) {
        this.mContext = context;
        this.mTimeZone = mTimeZone;
        this.arrData = arrData;
        this.isFormatHour = isFormatHour;
        this.isFahrenheit = isFahrenheit;
        this.onMenuClickListener = onMenuClickListener;
        this.onMenuTouchListener = onMenuTouchListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvHour;
        public TextView tvTemperature;
        public ImageView ivIconHourly;
        private LinearLayout llHour;

        public ViewHolder(View view) {
            super(view);
            tvHour = (TextView) view.findViewById(R.id.tvHourItem);
            tvTemperature = (TextView) view.findViewById(R.id.tvTemperature);
            ivIconHourly = (ImageView) view.findViewById(R.id.ivIconHourly);
            llHour = (LinearLayout) view.findViewById(R.id.ll_hour);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        DataHour mDataHourly = arrData.get(position);
        holder.ivIconHourly.setImageResource(Utils.getIconWeatherMin(mDataHourly.getIcon()));
        if (isFahrenheit) {
            // Unlike the daily list, this adds no leading zero, so 5.4 shows as 5.
            holder.tvTemperature.setText(String.valueOf(Math.round(mDataHourly.getTemperature())));
        } else {
            holder.tvTemperature.setText(String.valueOf(Math.round(Utils.convertFtoC(mDataHourly.getTemperature()))));
        }
        if (isFormatHour) {
            String hour = Utils.getHourAndMutineFormat(mDataHourly.getTime(), mTimeZone);
            // Both parts are computed from the same timestamp and timezone and joined with a
            // single space.
            holder.tvHour.setText(hour + " " + Utils.formatTimeHour(mDataHourly.getTime(), mTimeZone));
        } else {
            holder.tvHour.setText(Utils.getHourAndMutine(mDataHourly.getTime(), mTimeZone));
        }

        // The click and touch listeners are replaced on every bind, so a recycled cell never keeps
        // the handlers of its previous position.
        holder.llHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMenuClickListener != null) {
                    onMenuClickListener.onClick(view, false);
                }
            }
        });

        // The touch listener receives every MotionEvent of the gesture, including down, move and
        // up, before the view's own click handling.
        holder.llHour.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // There is no null check here, so this adapter needs a non-null
                // onMenuTouchListener even though the click listener may be null.
                onMenuTouchListener.onTouch(v, position);
                // Returning false leaves the event unconsumed, so the row's click handling still
                // runs and onMenuClickListener fires.
                return false;
            }
        });
    }



    @Override
    public int getItemCount() {
        return arrData.size();
    }
}
