/*
 * Binds one forecast list to a ListView. The mode is fixed at construction and decides the row
 * layout, the item type each row is cast to, and which fields are shown. Day rows show weekday,
 * date, icon, summary, wind, high and low; hour rows show the clock time, icon, summary, wind and
 * temperature. Numbers go through formatTemperature and formatWind, which convert and round using
 * the unit flags.
 */
package valbedor.weather.forecast.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import valbedor.weather.forecast.R;
import valbedor.weather.forecast.models.Weather.DataDay;
import valbedor.weather.forecast.models.Weather.DataHour;
import valbedor.weather.forecast.utils.Utils;
import valbedor.weather.forecast.weather.Const;

import java.util.ArrayList;

/**
 * The full daily or hourly forecast list. The tag picks the list: Const.TAG_WeatherListDayFragment
 * shows the DataDay items of daily, any other tag the DataHour items of hourly. Data is in °F and
 * mph; the flags choose °F or °C, km/h or mi/h and a 12 or 24 hour clock.
 */
public class AdapterWeatherRootList extends BaseAdapter {

    private Context mContext;
    /**
     * Items are cast in getView to DataDay in day mode and to DataHour otherwise, so a list of the
     * other type fails with ClassCastException.
     */
    private ArrayList<Object> arrData;
    private String mTimeZone;
    private boolean isDay;
    private boolean isFahrenheit;
    private boolean isKm;
    private boolean isTwelveHour;

    public AdapterWeatherRootList(Context context, ArrayList<Object> hourly, ArrayList<Object> daily, String timeZone,
                                  String tag, boolean isFahrenheit, boolean isKm, boolean isTwelveHour) {
        this.mContext = context;
        // equals is called on the constant, so a null tag picks hourly instead of throwing.
        this.isDay = Const.TAG_WeatherListDayFragment.equals(tag);
        this.arrData = isDay ? daily : hourly;
        // A missing list becomes an empty one, so getCount returns 0 rather than throwing.
        if (this.arrData == null) {
            this.arrData = new ArrayList<>();
        }
        this.mTimeZone = timeZone;
        this.isFahrenheit = isFahrenheit;
        this.isKm = isKm;
        this.isTwelveHour = isTwelveHour;
    }

    @Override
    public int getCount() {
        return arrData.size();
    }

    @Override
    public Object getItem(int position) {
        return arrData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // isDay never changes for this adapter, so a recycled convertView always has the
            // layout this mode needs.
            convertView = LayoutInflater.from(mContext).inflate(isDay ? R.layout.item_list_day : R.layout.item_list_hour,
                    parent, false);
            holder = new ViewHolder();
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time_list);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date_list);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon_list);
            holder.tvSummary = (TextView) convertView.findViewById(R.id.tv_summary_list);
            holder.tvWind = (TextView) convertView.findViewById(R.id.tv_wind_list);
            holder.tvTemperature = (TextView) convertView.findViewById(R.id.tv_temperature_list);
            holder.tvMinTemperature = (TextView) convertView.findViewById(R.id.tv_min_temperature_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Hour rows never set tvDate or tvMinTemperature, so the hour layout may lack those views.
        if (isDay) {
            DataDay day = (DataDay) arrData.get(position);
            // Day rows format the time in the location's zone, so the weekday and date are the
            // place's, not the device's.
            holder.tvTime.setText(Utils.getDayOfWeekString(day.getTime(), mTimeZone, mContext));
            holder.tvDate.setText(Utils.getDayAndMonth(day.getTime(), mTimeZone));
            holder.ivIcon.setImageResource(Utils.getIconWeatherMin(day.getIcon()));
            holder.tvSummary.setText(Utils.getTextWeather(day.getSummary(), mContext));
            holder.tvWind.setText(formatWind(day.getWindSpeed()));
            holder.tvTemperature.setText(formatTemperature(day.getTemperatureMax()));
            holder.tvMinTemperature.setText(formatTemperature(day.getTemperatureMin()));
        } else {
            DataHour hour = (DataHour) arrData.get(position);
            // Both clocks use the location's time zone; the 12 hour one adds AM or PM.
            if (isTwelveHour) {
                // The two parts are joined with one space and both take the same time and zone.
                holder.tvTime.setText(Utils.getHourAndMutineFormat(hour.getTime(), mTimeZone) + " "
                        + Utils.formatTimeHour(hour.getTime(), mTimeZone));
            } else {
                holder.tvTime.setText(Utils.getHourAndMutine(hour.getTime(), mTimeZone));
            }
            holder.ivIcon.setImageResource(Utils.getIconWeatherMin(hour.getIcon()));
            holder.tvSummary.setText(Utils.getTextWeather(hour.getSummary(), mContext));
            holder.tvWind.setText(formatWind(hour.getWindSpeed()));
            holder.tvTemperature.setText(formatTemperature(hour.getTemperature()));
        }
        return convertView;
    }

    /**
     * Example: 68 °F gives "68°F", or "20°C" in Celsius.
     */
    private String formatTemperature(double fahrenheit) {
        if (isFahrenheit) {
            // Math.round rounds halves up, so 72.5 shows as 73°F.
            return Math.round(fahrenheit) + "°F";
        }
        // Converted first and rounded once; -2.5 °C shows as -2°C because halves round toward
        // positive infinity.
        return Math.round(Utils.convertFtoC(fahrenheit)) + "°C";
    }

    /**
     * Example: 10 mph gives "10 mi/h", or "16 km/h".
     */
    private String formatWind(double mph) {
        if (isKm) {
            // Converted before rounding, so only the km/h value is rounded.
            return Math.round(Utils.convertMitoKm(mph)) + " km/h";
        }
        return Math.round(mph) + " mi/h";
    }

    private static class ViewHolder {
        TextView tvTime;
        TextView tvDate;
        ImageView ivIcon;
        TextView tvSummary;
        TextView tvWind;
        TextView tvTemperature;
        TextView tvMinTemperature;
    }
}
