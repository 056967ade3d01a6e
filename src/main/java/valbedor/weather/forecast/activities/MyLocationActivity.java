/*
 * Lists the saved locations from Preference.getAndress in a RecyclerView and lets the user toggle
 * use of the current location, add a location through a search screen (request code 115), switch
 * the list into delete mode, or pick an entry. Each toggle, successful search return or delete
 * sets addressListBeChanged, broadcasts a widget update and restarts NotificationService when that
 * notification setting is on. Leaving returns RESULT_OK with a change marker extra and, when a row
 * is picked, that row's formatted address. Leaving by back is refused while no address is stored
 * and the current-location toggle is off. When the ad flag is on, a native ad is loaded and laid
 * out once it arrives.
 */
package valbedor.weather.forecast.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import valbedor.weather.forecast.R;
import valbedor.weather.forecast.adapters.AdapterMyLocation;
import valbedor.weather.forecast.database.Preference;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.models.Location.Address;
import valbedor.weather.forecast.service.NotificationService;
import valbedor.weather.forecast.weather.ItemClickListener;
import valbedor.weather.forecast.widgets.WidgetUtils;
import valbedor.weather.forecast.widgets.WidgetsProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Show list my location
 */
public class MyLocationActivity extends BaseActivity implements ItemClickListener, AdapterMyLocation.DeleteListener {


    /**
     * Set by the toggle, by a successful search return and by a delete; it becomes the
     * KEY_ADDRESS_LIST_BE_CHANGED extra when the screen returns its result.
     */
    private boolean addressListBeChanged = false;

    /**
     * Addresses shown in the list; replaced after a successful search and handed to each adapter
     * built in init, editLocation and onActivityResult.
     */
    private ArrayList<Address> arrAddress = new ArrayList<>();
    private AdapterMyLocation adapterMyLocation;
    private ToggleButton tgCurrentLocation;
    private RecyclerView rvMyLocation;
    private ImageView ivEditLocation;
    Toolbar toolbarEdit;
    private LinearLayout llAddLocation;
    private LinearLayout llBannerBottonEdit;
    /**
     * First stored address at load time, null when none; read only by checkAndRefreshNotification
     * to compare the head of the list.
     */
    private Address firstAddress;
    /**
     * Mirrors the KEY_CURRENT_LOCATION preference and is kept in step by the toggle listener.
     */
    private boolean isCurrentLocation = false;

    /**
     * Delete mode flag, passed to each new adapter; the edit icon shows ic_check while it is true
     * and ic_edit otherwise.
     */
    private boolean isDelete = false;
    private LinearLayout nativeAdContainer;
    private NativeAd nativeAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_location);
        // The ad views are looked up only later, in onAdLoaded, so the layout set just above is
        // already in place by then.
        if (APVA_const.isActive_adMob) {
            showFBNativeAd();
        }
        init();
    }

    @Override
    protected void onDestroy() {
        // The native ad, whose listener holds this screen, is released with it.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }



    /**
     * Creates the native ad, attaches a listener that fills the ad layout once content arrives,
     * and starts the asynchronous load; the error, click and impression callbacks do nothing.
     */
    private void showFBNativeAd() {
        nativeAd = new NativeAd(getContext(), APVA_const.FB_NATIVE_PUB_ID);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Drops any earlier view registration before binding fresh content;
                // registerViewForInteraction at the end registers the views again.
                if (nativeAd.isAdLoaded()) {
                    nativeAd.unregisterView();
                }

                nativeAdContainer = (LinearLayout) findViewById(R.id.ll_native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                //Add the Ad view into the ad container.
                LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                // The layout is inflated with attachToRoot false, so it is added to the container
                // by hand here.
                nativeAdContainer.addView(adView);
                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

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
                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                // The AdChoices icon goes into a container on the activity layout, outside the
                // inflated ad unit.
                AdChoicesView adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and the call-to-action button take ad clicks; the container is
                // the view registered for the ad.
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Loads the stored addresses, using an empty list when the result is null or empty, then wires
     * the list, toggle, back, edit and add controls. The edit icon is shown only when at least one
     * address is stored.
     */
    private void init() {
        if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0) {
            arrAddress = Preference.getAndress(this);

        } else {
            arrAddress = new ArrayList<>();
        }
        // firstAddress stays null when no address is stored.
        if (arrAddress.size() > 0) {
            firstAddress = arrAddress.get(0);
        }
        toolbarEdit = (Toolbar) findViewById(R.id.toolbar_edit);
        llBannerBottonEdit = (LinearLayout) findViewById(R.id.ll_banner_edit);
        llAddLocation = (LinearLayout) findViewById(R.id.ll_add_location);
        tgCurrentLocation = (ToggleButton) findViewById(R.id.tg_current_location);
        ivEditLocation = (ImageView) findViewById(R.id.iv_edit_location);
        rvMyLocation = (RecyclerView) findViewById(R.id.rv_my_location);

        // The list starts outside delete mode, since isDelete is still false here.
        adapterMyLocation = new AdapterMyLocation(this, arrAddress, isDelete, this, this);
        rvMyLocation.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvMyLocation.setItemAnimator(new DefaultItemAnimator());
        rvMyLocation.setAdapter(adapterMyLocation);
        adapterMyLocation.notifyDataSetChanged();

        toolbarEdit.setNavigationIcon(R.drawable.ic_back);
        // The saved state is applied before the listener is attached, so restoring it does not
        // mark the list as changed or trigger a widget or notification refresh.
        isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        tgCurrentLocation.setChecked(isCurrentLocation);
        tgCurrentLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                addressListBeChanged = true;
                if (isChecked) {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getContext());
                    isCurrentLocation = true;

                } else {
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, getContext());
                    isCurrentLocation = false;
                }
                updateWidget();
                refreshNotification();
            }
        });
        toolbarEdit.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });

        ivEditLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editLocation();
            }
        });

        llAddLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 115 is matched in onActivityResult, which reloads the list only on
                // RESULT_OK.
                startActivityForResult(new Intent(MyLocationActivity.this, Activity_SearchLocation.class), 115);
            }
        });
        if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0) {
            ivEditLocation.setVisibility(View.VISIBLE);
        } else {
            ivEditLocation.setVisibility(View.GONE);
        }
    }


    /**
     * Sends back presses through the same guard as the toolbar's navigation button.
     */
    @Override
    public synchronized void back() {
        onBack();
    }

    /**
     * Reads the toggle and the stored addresses fresh from storage rather than from fields, so a
     * delete that emptied the stored list is seen. With no address and the toggle off, a toast is
     * shown and the screen stays open; otherwise it finishes with RESULT_OK.
     */
    private void onBack() {
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext());
        if ((Preference.getAndress(getContext()) == null || Preference.getAndress(getContext()).size() == 0)
                && !isCurrentLocation) {
            Toast.makeText(getContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
        } else {
            Intent output = new Intent();
            setResult(RESULT_OK, output);
            if (addressListBeChanged) {
                output.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search, or any other request code, leaves the list and the flags untouched.
        if (resultCode == RESULT_OK && requestCode == 115) {
            addressListBeChanged = true;
            if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0) {
                arrAddress = Preference.getAndress(this);

            } else {
                arrAddress = new ArrayList<>();
            }
            // The adapter is rebuilt outside delete mode, and the flag and the icon (the edit
            // image) are reset to match.
            isDelete = false;
            // The new adapter is built over the freshly loaded list, so rows added by the search
            // appear.
            adapterMyLocation = new AdapterMyLocation(this, arrAddress, false, this, this);
            rvMyLocation.setAdapter(adapterMyLocation);
            adapterMyLocation.notifyDataSetChanged();
            ivEditLocation.setImageResource(R.drawable.ic_edit);

            // Edit icon visibility follows the stored list, as in init.
            if (Preference.getAndress(this) != null && Preference.getAndress(this).size() != 0) {
                ivEditLocation.setVisibility(View.VISIBLE);
            } else {
                ivEditLocation.setVisibility(View.GONE);
            }
            updateWidget();
            refreshNotification();
        }
    }

    /**
     * When the current location is not used, restarts the notification if firstAddress is first
     * set from a non-empty list, if the head keeps the same formatted address, or if the list is
     * empty. Example: with firstAddress null and a list [A, B], firstAddress becomes A and one
     * refresh runs; with an empty list it runs once from the last check.
     */
    private void checkAndRefreshNotification() {
        if (!isCurrentLocation) {
            if (firstAddress == null) {
                if (!arrAddress.isEmpty()) {
                    firstAddress = arrAddress.get(0);
                    refreshNotification();
                }
            } else if (!arrAddress.isEmpty() && firstAddress.getFormatted_address().equals(arrAddress.get(0).getFormatted_address())) {
                firstAddress = arrAddress.get(0);
                refreshNotification();
            }
            if (arrAddress.isEmpty()) {
                refreshNotification();
            }
        }
    }

    /**
     * Starts NotificationService only when the KEY_NOTIFICATION_SECOND setting is on; otherwise
     * nothing happens.
     */
    private void refreshNotification() {
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_SECOND", this)) {
            Intent intent = new Intent(this, NotificationService.class);
            startService(intent);
        }
    }

    /**
     * Sends an explicit broadcast with the update action to WidgetsProvider, so placed widgets are
     * asked to update after the location set changes.
     */
    private void updateWidget() {
        Intent intent = new Intent(this, WidgetsProvider.class);
        intent.setAction(WidgetUtils.WIDGET_ACTION_UPDATE);
        sendBroadcast(intent);
    }

    /**
     * Flips delete mode and swaps the icon, then builds a new adapter with the new mode rather
     * than changing the old one; the same arrAddress backs both.
     */
    private void editLocation() {
        if (isDelete) {
            isDelete = false;
            ivEditLocation.setImageResource(R.drawable.ic_edit);
        } else {
            isDelete = true;
            ivEditLocation.setImageResource(R.drawable.ic_check);
        }
        adapterMyLocation = new AdapterMyLocation(this, arrAddress, isDelete, this, this);
        rvMyLocation.setAdapter(adapterMyLocation);
        adapterMyLocation.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view, int position, boolean isLongClick) {
        // Only taps on a row's ll_my_location view end the screen, and long clicks take the same
        // path since isLongClick is not checked. The position indexes arrAddress, so it must match
        // the list the adapter shows.
        switch (view.getId()) {
            case R.id.ll_my_location:
                Intent output = new Intent();
                if (addressListBeChanged) {
                    output.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
                }
                output.putExtra("KEY_FORMATTED_ADDRESS", arrAddress.get(position).getFormatted_address());
                setResult(RESULT_OK, output);
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Called by the adapter through DeleteListener; the edit icon is hidden when arrAddress is
     * empty at this point, and the widget and notification are refreshed as for any other list
     * change.
     */
    @Override
    public void onDelete() {
        addressListBeChanged = true;
        if (arrAddress.size() == 0) {
            ivEditLocation.setVisibility(View.GONE);
        } else {
            ivEditLocation.setVisibility(View.VISIBLE);
        }
        updateWidget();
        refreshNotification();
    }
}
