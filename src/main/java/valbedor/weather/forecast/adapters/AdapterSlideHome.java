/*
 * Builds a two-page slider of current conditions for one WeatherEntity. Page 0 inflates the left
 * layout with the icon, humidity, precipitation, apparent temperature and sunrise. Page 1 inflates
 * the right layout with the icon, dew point, visibility, pressure and sunset. Each temperature or
 * distance is shown as stored or converted through Utils, depending on its flag, and sunrise and
 * sunset are formatted in the given timezone.
 */
package valbedor.weather.forecast.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import valbedor.weather.forecast.R;
import valbedor.weather.forecast.models.Weather.Currently;
import valbedor.weather.forecast.models.Weather.DataDay;
import valbedor.weather.forecast.models.Weather.WeatherEntity;
import valbedor.weather.forecast.utils.Utils;

public class AdapterSlideHome extends PagerAdapter {

    private WeatherEntity weatherEntity;
    private Currently currently;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Fixed at two to match instantiateItem, where any position other than 0 gets the right-hand
     * page.
     */
    private int numberPage = 2;
    private boolean isStatusDistance;
    private boolean isStatusTemperature;
    private String timezone;

    public AdapterSlideHome(Context context, WeatherEntity weatherEntity, boolean isStatusTemperature, boolean isStatusDistance, String timezone) {
        this.weatherEntity = weatherEntity;
        this.isStatusDistance = isStatusDistance;
        this.isStatusTemperature = isStatusTemperature;
        this.timezone = timezone;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return numberPage;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so comparing the view
        // with the key is enough.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * No page state is saved or restored; pages are rebuilt from weatherEntity each time they are
     * instantiated.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertview;
        ViewHolder holder;
        currently = weatherEntity.getCurrently();

        if (position == 0) {
            // A new holder only groups the view lookups for this call and is not attached to the
            // view.
            holder = new ViewHolder();
            convertview = inflater.inflate(R.layout.item_home_left, container, false);
            assert convertview != null;
            holder.ivWeather = (ImageView) convertview.findViewById(R.id.iv_Weather_Left);
            holder.tvHumidity = (TextView) convertview.findViewById(R.id.tvHumidity);
            holder.tvPrecipitation = (TextView) convertview.findViewById(R.id.tvPrecipitation);
            holder.tvWindChill = (TextView) convertview.findViewById(R.id.tvWill);
            holder.tvSunrise = (TextView) convertview.findViewById(R.id.tvSunrise);

            holder.ivWeather.setImageResource(Utils.getIconWeatherDay(currently.getIcon()));
            // Humidity arrives as a fraction: 0.63 becomes Math.round(63.0) and shows as 63%.
            holder.tvHumidity.setText(Math.round(currently.getHumidity() * 100) + "%");
            // Precipitation intensity is printed unrounded, with an inches suffix.
            holder.tvPrecipitation.setText(currently.getPrecipIntensity() + " in");
            // Sunrise, like sunset on the right page, comes from the first daily entry, so the
            // daily data must hold at least one item.
            holder.tvSunrise.setText("" + Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunriseTime(), timezone));
            if (isStatusTemperature) {
                holder.tvWindChill.setText("" + Math.round(currently.getApparentTemperature()));
            } else {
                // Rounding happens after conversion, so the label shows the nearest whole degree
                // of the converted value.
                holder.tvWindChill.setText("" + Math.round(Utils.convertFtoC(currently.getApparentTemperature())));
            }
            // The page is added to the container before it is returned, as the PagerAdapter
            // contract expects.
            container.addView(convertview);
            return convertview;
        }

        holder = new ViewHolder();
        convertview = inflater.inflate(R.layout.item_home_right, container, false);
        holder.ivWeather = (ImageView) convertview.findViewById(R.id.iv_Weather);
        holder.tvDewPoint = (TextView) convertview.findViewById(R.id.tvDewPoint);
        holder.tvVisibility = (TextView) convertview.findViewById(R.id.tvCloudCover);
        holder.tvPressure = (TextView) convertview.findViewById(R.id.tvPressure);
        holder.tvSunset = (TextView) convertview.findViewById(R.id.tvSunset);
        holder.ivWeather.setImageResource(Utils.getIconWeatherDay(currently.getIcon()));
        holder.tvPressure.setText(Math.round(currently.getPressure()) + " mbar");
        holder.tvSunset.setText("" + Utils.getHourAndMutine(weatherEntity.getDaily().getData().get(0).getSunsetTime(), timezone));
        if (isStatusTemperature) {
            holder.tvDewPoint.setText("" + Math.round(currently.getDewPoint()));
        } else {
            holder.tvDewPoint.setText("" + Math.round(Utils.convertFtoC(currently.getDewPoint())));
        }
        // True converts to kilometres and rounds; false prints the raw visibility in miles without
        // rounding.
        if (isStatusDistance) {
            holder.tvVisibility.setText(Math.round(Utils.convertMitoKm(currently.getVisibility())) + " km");
        } else {
            holder.tvVisibility.setText(currently.getVisibility() + " mi");
        }
        container.addView(convertview);
        return convertview;
    }

    public class ViewHolder {
        TextView tvHumidity;
        TextView tvPressure;
        TextView tvVisibility;
        TextView tvPrecipitation;
        TextView tvSunrise;
        TextView tvSunset;
        TextView tvWindChill;
        TextView tvDewPoint;
        ImageView ivWeather;
    }

}
