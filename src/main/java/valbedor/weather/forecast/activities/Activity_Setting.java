/*
 * Settings screen for temperature, distance, time format, lock screen and two kinds of
 * notification. The toggles only write into a Settings object, and nothing is stored until Done is
 * pressed. Done saves each choice under its own preference key, schedules or cancels AlarmManager
 * alarms, notifies the temperature, distance and time-format publishers in Const, and then
 * finishes. After Done has stored KEY_REMEMBER as "true", onResume sends the user straight on to
 * MainActivity. The activity registers with the three publishers in onCreate and removes itself in
 * onDestroy.
 */
package valbedor.weather.forecast.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import valbedor.weather.forecast.MainActivity;
import valbedor.weather.forecast.R;
import valbedor.weather.forecast.database.PreferenceHelper;
import valbedor.weather.forecast.models.Settings;
import valbedor.weather.forecast.service.AlarmService;
import valbedor.weather.forecast.service.NotificationService;
import valbedor.weather.forecast.utils.NotificationUtils;
import valbedor.weather.forecast.utils.Utils;
import valbedor.weather.forecast.weather.Const;
import valbedor.weather.forecast.weather.observer.distance.UpdateDistance;
import valbedor.weather.forecast.weather.observer.formattime.UpdateTime;
import valbedor.weather.forecast.weather.observer.temp.UpdateTemperature;

import java.util.Calendar;

public class Activity_Setting extends BaseActivity implements UpdateTemperature, UpdateDistance, UpdateTime {
    /**
     * Collects the toggle choices; it is read only when Done is pressed.
     */
    private Settings settings = new Settings();
    private ToggleButton tgLockScreenSettings;
	private NotificationUtils notificationsUtils;
    @Override
    protected void onResume() {
        super.onResume();
        // Done stores KEY_REMEMBER as the string "true", so once setup has been completed this
        // screen forwards to MainActivity on every resume and closes itself.
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this))) {
            Intent i = new Intent(this, MainActivity.class);
            // CLEAR_TOP brings back an existing MainActivity and closes the activities above it;
            // NO_ANIMATION together with overridePendingTransition(0, 0) hides the switch.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A location handed in by a widget is passed on, together with KEY_HAS_WIDGET set to
            // true.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                i.putExtra("KEY_LOCATION_WIDGET", getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                i.putExtra("KEY_HAS_WIDGET", true);

            }
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(i);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // The publishers are static fields of Const, so without removal they would keep a
        // reference to this finished activity.
        Const.publisherTemPerature.removeObserver(this);
        Const.publisherDistance.removeObserver(this);
        Const.publisherTimeFormat.removeObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Const.publisherTemPerature.registerObserver(this);
        Const.publisherDistance.registerObserver(this);
        Const.publisherTimeFormat.registerObserver(this);
	    notificationsUtils = new NotificationUtils(getContext());
	    TextView tvDone = (TextView) findViewById(R.id.tvDone);
        ToggleButton tgDistanceSetting = (ToggleButton) findViewById(R.id.tgDistance_setting);
        ToggleButton tgTemperatureSetting = (ToggleButton) findViewById(R.id.tgTemperature_setting);
        ToggleButton tgTimeFormatSetting = (ToggleButton) findViewById(R.id.tg_format_time_setting);
        tgLockScreenSettings = (ToggleButton) findViewById(R.id.tgLock_settings);
        ToggleButton tgNotifiSettings = (ToggleButton) findViewById(R.id.tgNotifi_settings);
	    ToggleButton tgNotifiSecondSettings = (ToggleButton) findViewById(R.id.tg_notifi_second_settings);

	    assert tgTemperatureSetting != null;
        tgTemperatureSetting.setOnCheckedChangeListener(new TemperatureCheckListener());
        assert tgDistanceSetting != null;
        tgDistanceSetting.setOnCheckedChangeListener(new DistanceCheckListener());
        assert tgTimeFormatSetting != null;
        tgTimeFormatSetting.setOnCheckedChangeListener(new TimeFormatCheckListener());
        tgLockScreenSettings.setOnCheckedChangeListener(new LockScreenCheckListener());
        tgNotifiSettings.setOnCheckedChangeListener(new NotifiCheckListener());
	    tgNotifiSecondSettings.setOnCheckedChangeListener(new NotifiSecondCheckListener());

	    // When notifications are turned off for the app, both notification toggles become
	    // unclickable, so their settings keep their initial values.
	    if (notificationsUtils.isNotificationEnabled()){
		    tgNotifiSettings.setClickable(true);
		    tgNotifiSecondSettings.setClickable(true);

	    } else{
		    tgNotifiSettings.setClickable(false);
		    tgNotifiSecondSettings.setClickable(false);

	    }

        assert tvDone != null;
        tvDone.setOnClickListener(new DoneClickListener());
    }

    class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getContext(), MainActivity.class));
            overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);
            // Some choices are stored twice: once inside the serialized Settings under
            // KEY_SETTINGS and again under their own key. Some of these keys are saved as strings
            // ("true"/"false") and others as booleans, so each reader must use the matching
            // getter.
            PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getContext());
            PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", getInstances());
            PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getContext());
            PreferenceHelper.saveStringSPR("KEY_TIME_FORMAT", settings.isTimeFormat + "", getInstances());
            PreferenceHelper.saveStringSPR("KEY_DISTANCE", settings.isDistance + "", getInstances());
            PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", settings.isTemperature + "", getInstances());
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getContext());
            PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", settings.isNotifi + "", getContext());
	        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_SECOND", settings.isNotifiSecond, getContext());
	        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getContext());

		    //Notification
	        if (!notificationsUtils.isNotificationEnabled()){
		        Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
	        } else{
		        if (settings.isNotifi) {
			        startNotification();
		        } else {
			        cancelNotification();
		        }
	        }

	        // The same check guards the half-hourly alarm, so with notifications off the toast is
	        // shown a second time.
	        if (!notificationsUtils.isNotificationEnabled()){
		        Toast.makeText(getContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
	        } else{
		        if (settings.isNotifiSecond) {
			        startNotificationSecond();
		        } else {
			        cancelNotificationSecond();
		        }
	        }

            // Registered observers refresh from the newly saved values; this activity's own update
            // methods do nothing.
            Const.publisherDistance.notifyObservers();
            Const.publisherTemPerature.notifyObservers();
            Const.publisherTimeFormat.notifyObservers();
            finish();
        }
    }

    class TemperatureCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            settings.isTemperature = isChecked;

        }
    }

    class DistanceCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            settings.isDistance = isChecked;
        }
    }

    class TimeFormatCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            settings.isTimeFormat = isChecked;
        }
    }
    class LockScreenCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Turning the toggle on without overlay permission opens the system request. The
            // toggle stays on until onActivityResult finds the permission still missing and
            // unchecks it.
            if (isChecked && (!Utils.checkOverlayPermission(Activity_Setting.this))) {
                Utils.requestOverlayPermission(Activity_Setting.this);
            }
            settings.isLockScreen = isChecked;
        }
    }
	class NotifiCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		    settings.isNotifi = isChecked;
		}
	}
	class NotifiSecondCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		    settings.isNotifiSecond = isChecked;
		}
	}

	private void startNotificationSecond(){
		AlarmManager alarmManager = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		Intent intent = new Intent (getContext(), NotificationService.class);
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier one, so pressing Done again
		// does not stack alarms. The first firing is now, then every 30 minutes.
		PendingIntent pendingIntent = PendingIntent.getService(getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR,pendingIntent);
	}

	private void cancelNotificationSecond(){
		AlarmManager am =(AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent (getContext(), NotificationService.class);
		// A PendingIntent for the same service with request code 0 matches the one made in
		// startNotificationSecond, so cancel removes that alarm.
		PendingIntent pendingIntent = PendingIntent.getService(getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pendingIntent);
	}


	private void startNotification(){
		// Three daily alarms, at 06:00, 12:00 and 18:00. The ids must match those in
		// cancelNotification.
		startANotif(Const.NOTIF_ID_1,Const.NOTIF_HOUR_1,0, 0);
		startANotif(Const.NOTIF_ID_2,Const.NOTIF_HOUR_2,0, 0);
		startANotif(Const.NOTIF_ID_3,Const.NOTIF_HOUR_3,0, 0);
	}

	private void startANotif(int alarmId,int hour,int min,int sec){
    	AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

    	// The alarm id is the request code, so the three daily alarms that all target AlarmService
    	// stay separate instead of replacing one another.
    	PendingIntent pendingIntent = PendingIntent.getService(this, alarmId, new Intent(getContext(), AlarmService.class),PendingIntent.FLAG_CANCEL_CURRENT);

		Calendar calendar = Calendar.getInstance();
		// The date comes from now. An hour already past today (hour 6 at 14:25) moves to the same
		// time tomorrow, so the alarm first fires then and not at once.
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE,min);
		calendar.set(Calendar.SECOND,sec);
		calendar.set(Calendar.MILLISECOND,0);
		// Because the test is <=, a call made exactly at 12:00:00.000 for hour 12 also moves the
		// alarm to tomorrow.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis())
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		// INTERVAL_DAY repeats at the same clock time each day, starting from the computed first
		// firing; RTC_WAKEUP wakes the device for it.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	private void cancelNotification(){
    	// One Intent serves all three cancels because only the request codes differ; each code
    	// must match an id used in startNotification.
    	Intent notificationIntent = new Intent(this, AlarmService.class);
		AlarmManager am =(AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);

		PendingIntent pendingIntent = PendingIntent.getService(this, Const.NOTIF_ID_1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pendingIntent);

		pendingIntent = PendingIntent.getService(this, Const.NOTIF_ID_2, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pendingIntent);

		pendingIntent = PendingIntent.getService(this, Const.NOTIF_ID_3, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pendingIntent);
	}

    /**
     * The activity is registered with the publishers, but nothing on this screen reacts to these
     * updates.
     */
    @Override
    public void updateTemperature() {
    }

    @Override
    public void updateDistance() {

    }

    @Override
    public void updateTimeFormat() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the overlay permission screen returns without permission granted, the lock-screen
        // toggle is unchecked, and its listener then sets settings.isLockScreen to false.
        if ((requestCode == Utils.REQUEST_CODE_GRANT_OVERLAY_PERMISSIONS) && (!Utils.checkOverlayPermission(this))) {
            tgLockScreenSettings.setChecked(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected synchronized void back() {
        super.back();
        finish();
    }
}
