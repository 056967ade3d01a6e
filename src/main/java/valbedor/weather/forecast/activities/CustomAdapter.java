/*
 * Builds news list rows for a ListView, with each getView inflating a fresh row, filling its
 * title, date, description and Picasso-loaded image from NewsData, and opening Activity_NewsPage
 * with the item's url on tap. When ads are active, each row starts its own Facebook native ad
 * load, and when it arrives an ad unit is inflated into that row's native ad container. The ad
 * area is visible only at positions 5, 10, 15 and so on, so other rows keep it hidden even if
 * their ad loads.
 */
package valbedor.weather.forecast.activities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import valbedor.weather.forecast.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapter extends BaseAdapter {
    /**
     * The list passed in by the news screen, not copied; getCount and getView read it directly.
     */
    ArrayList<NewsData> array;
    Context context;
    /**
     * Set on each tap to the tapped item's url before it is put in the intent.
     */
    String url;
    private LayoutInflater inflater = null;

    private AdView adView;
    private WebView mWebview;
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout lladView;

    public CustomAdapter(NewsActivity newsActivity, ArrayList<NewsData> newsArray) {

        context = newsActivity;
        array = newsArray;
        // Each adapter keeps its own inflater, so nothing holds the news screen once it is gone.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return array.size();
    }

    /**
     * Returns the position itself rather than the NewsData at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView title, publishedAt, description, txt;
        ImageView img_news;
        LinearLayout llad;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new Holder is made on every call and not stored on the view, and the row is inflated
        // fresh, so convertView is never reused.
        Holder holder = new Holder();
        View rowView;

        rowView = inflater.inflate(R.layout.list_item_news, null);

        if (APVA_const.isActive_adMob) {
            // The nativeAd field is overwritten by each row, so it holds only the ad of the row
            // built last.
            nativeAd = new NativeAd(rowView.getContext(), APVA_const.FB_NATIVE_PUB_ID);
            // Registers a test device id with the ad SDK on every row build while ads are active.
            AdSettings.addTestDevice("855440E137B717C28A411AE660CA47E0");
            // The listener captures the row built by this call, so the loaded ad fills that row
            // even after later rows are built.
            final View finalRowView = rowView;
            nativeAd.setAdListener(new AdListener() {

                @Override
                public void onError(Ad ad, AdError error) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The ad that loaded is this row's own; the field holds the latest row's ad.
                    NativeAd nativeAd = (NativeAd) ad;
                    // Unregister the views this ad was registered with before
                    if (nativeAd.isAdLoaded()) {
                        nativeAd.unregisterView();
                    }

                    nativeAdContainer = (LinearLayout) finalRowView.findViewById(R.id.native_ad_container);

                    // Add the FB Ad View to the layout
                    LayoutInflater inflater = LayoutInflater.from(finalRowView.getContext());
                    // Inflated with attachToRoot false and then added by hand; each successful
                    // load adds one more unit to the container.
                    lladView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                    nativeAdContainer.addView(lladView);

                    // Create native UI using the ad metadata.
                    ImageView nativeAdIcon = (ImageView) lladView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) lladView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = (MediaView) lladView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = (TextView) lladView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = (TextView) lladView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = (Button) lladView.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    nativeAdBody.setText(nativeAd.getAdBody());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                    // Download and display the ad icon.
                    NativeAd.Image adIcon = nativeAd.getAdIcon();
                    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                    // Download and display the cover image.
                    nativeAdMedia.setNativeAd(nativeAd);

                    // Add the AdChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) finalRowView.findViewById(R.id.ad_choices_container);
                    // The AdChoices icon goes into the row's own ad_choices_container, outside the
                    // inflated ad unit.
                    AdChoicesView adChoicesView = new AdChoicesView(finalRowView.getContext(), nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    // Only the title and the call-to-action button are registered as clickable;
                    // the container is the view the ad tracks.
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

            });
            nativeAd.loadAd();
        }

        holder.llad = (LinearLayout) rowView.findViewById(R.id.ad);
        holder.llad.setVisibility(View.GONE);
        // position 0 stays hidden, since 0 % 5 is 0; position 5 shows the ad area and 7 keeps it
        // hidden.
        if (position > 0 && position % 5 == 0) {
            holder.llad.setVisibility(View.VISIBLE);
        } else {
            holder.llad.setVisibility(View.GONE);
        }
        holder.img_news = (ImageView) rowView.findViewById(R.id.img_news);
        holder.title = (TextView) rowView.findViewById(R.id.title);
        holder.publishedAt = (TextView) rowView.findViewById(R.id.publishedAt);
        holder.description = (TextView) rowView.findViewById(R.id.description);

        holder.title.setText(array.get(position).getTitle());
        holder.publishedAt.setText(array.get(position).getPublishAt());
        holder.description.setText(array.get(position).getDescription());

        // Picasso loads the image URL into the row asynchronously, after the row is returned.
        Picasso.with(context).load(array.get(position).getUrlToImage()).into(holder.img_news);

        // position is final so this listener reads the item that belonged to the row when it was
        // built.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(context, Activity_NewsPage.class);
                url = array.get(position).getUrl();
                in.putExtra("url", url);
                context.startActivity(in);
                Log.e("Url: ", "Clicked to go to " + url);
            }
        });
        return rowView;
    }

}
