/*
 * Lists daily forecast rows. Each row shows the weekday for the day's time in mTimeZone, a small
 * weather icon, and the rounded minimum and maximum temperatures. The temperatures are shown as
 * stored when isFahrenheit is true, and converted with Utils.convertFtoC otherwise. Rounded values
 * from 0 to 9 get a leading zero. Tapping a row reports the view to onMenuClickListener with
 * false.
 */
package valbedor.weather.forecast.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valbedor.weather.forecast.R;
import valbedor.weather.forecast.models.Weather.DataDay;
import valbedor.weather.forecast.utils.Utils;
import valbedor.weather.forecast.weather.OnMenuClickListener;
import valbedor.weather.forecast.weather.OnMenuTouchListener;

import java.util.ArrayList;

public class AdapterWeatherDay extends RecyclerView.Adapter<AdapterWeatherDay.ViewHolder> {
    private ArrayList<DataDay> arrDataDay;
    protected Context mContext;
    private String mTimeZone;
    private boolean isFahrenheit;
    OnMenuClickListener onMenuClickListener;
    private OnMenuTouchListener onMenuTouchListener;

    public AdapterWeatherDay(Context context, ArrayList<DataDay> arrDataDay, String mTimezone, boolean isFahrenheit, OnMenuClickListener onMenuClickListener, OnMenuTouchListener onMenuTouchListener) {
        this.mContext = context;
        this.arrDataDay = arrDataDay;
        this.mTimeZone = mTimezone;
        this.isFahrenheit = isFahrenheit;
        this.onMenuClickListener = onMenuClickListener;
        this.onMenuTouchListener = onMenuTouchListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvDay;
        public TextView tvMinTemperature;
        public TextView tvMaxTemperature;
        public ImageView ivIcon;
        public RelativeLayout llDay;

        public ViewHolder(View view) {
            super(view);
            tvDay = (TextView) view.findViewById(R.id.tvDayItem);
            tvMinTemperature = (TextView) view.findViewById(R.id.tvMinTemperature);
            tvMaxTemperature = (TextView) view.findViewById(R.id.tvMaxTemperature);
            ivIcon = (ImageView) view.findViewById(R.id.ivIconDay);
            llDay = (RelativeLayout) view.findViewById(R.id.rl_day);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each bind reads the day at the given adapter position from the list exactly as it was
        // passed to the constructor.
        DataDay mDataDay = arrDataDay.get(position);
        holder.tvDay.setText(Utils.getDayOfWeekString(mDataDay.getTime(), mTimeZone, mContext));
        holder.ivIcon.setImageResource(Utils.getIconWeatherMin(mDataDay.getIcon()));
        //rounded temperatures in F and C
        long tempMaxF = Math.round(mDataDay.getTemperatureMax());
        long tempMinF = Math.round(mDataDay.getTemperatureMin());
        long tempMaxC = Math.round(Utils.convertFtoC(mDataDay.getTemperatureMax()));
        long tempMinC = Math.round(Utils.convertFtoC(mDataDay.getTemperatureMin()));


        //Fahrenheit or Celsius; single digits get a leading zero
        if (isFahrenheit) {
            // The padding test uses the rounded value. So 9.4 rounds to 9 and shows as 09, 9.6
            // rounds to 10 and shows as 10, and negatives such as -3 are never padded.
            if (tempMinF < 10 && tempMinF >= 0) {
                // The text is rounded again from the raw value, which gives the same number as
                // tempMinF.
                holder.tvMinTemperature.setText("0" + Math.round(mDataDay.getTemperatureMin()));
            } else {
                holder.tvMinTemperature.setText("" + Math.round(mDataDay.getTemperatureMin()));
            }

            if (tempMaxF < 10 && tempMaxF >= 0) {
                holder.tvMaxTemperature.setText("0" + Math.round(mDataDay.getTemperatureMax()));
            } else {
                holder.tvMaxTemperature.setText("" + Math.round(mDataDay.getTemperatureMax()));
            }
        } else {
            // In this branch the maximum is set before the minimum. The order has no effect,
            // because each call writes to its own view.
            if (tempMaxC < 10 && tempMaxC >= 0) {
                holder.tvMaxTemperature.setText("0" + Math.round(Utils.convertFtoC(mDataDay.getTemperatureMax())));
            } else {
                holder.tvMaxTemperature.setText("" + Math.round(Utils.convertFtoC(mDataDay.getTemperatureMax())));
            }

            // The same rule applies to the converted value: a converted minimum that rounds to 4
            // shows as 04.
            if (tempMinC < 10 && tempMinC >= 0) {
                holder.tvMinTemperature.setText("0" + Math.round(Utils.convertFtoC(mDataDay.getTemperatureMin())));
            } else {
                holder.tvMinTemperature.setText("" + Math.round(Utils.convertFtoC(mDataDay.getTemperatureMin())));
            }
        }

        // The click passes only the view and false, not the position, so the listener cannot tell
        // which day was tapped from its arguments.
        holder.llDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMenuClickListener != null) {
                    onMenuClickListener.onClick(view, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // arrDataDay must be non-null, because the constructor stores whatever list it is given.
        return arrDataDay.size();
    }
}
