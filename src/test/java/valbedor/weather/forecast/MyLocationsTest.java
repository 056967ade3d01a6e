/*
 * Drives the saved-places list and the place search through Robolectric-built activities and
 * passes each screen's result back by hand. A started activity's Intent is read from its shadow,
 * and the target activity is built from that Intent. The target's result code and Intent are then
 * fed to the caller with receiveResult. Places are added by picking a row in the search results
 * for "par", and deleted through a row's delete icon and the confirmation dialog. Each change is
 * checked twice: as the rows the RecyclerView shows, and as the Address list that Preference
 * stores. The row readers call TestSupport.idleUntil with an always-true condition before reading,
 * so that pending main-looper work has run.
 */
package valbedor.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import valbedor.weather.forecast.activities.Activity_SearchLocation;
import valbedor.weather.forecast.activities.Activity_Setting;
import valbedor.weather.forecast.activities.MyLocationActivity;
import valbedor.weather.forecast.database.Preference;
import valbedor.weather.forecast.models.Location.Address;

/**
 * "My locations" and the place search as a user meets them: list, add through the search (places
 * from the stub's geocoding), delete after confirming, open a place on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLocationsTest {

    @Test
    public void addTwoDeleteOneOpenTheOtherOnMainScreen() {
        TestSupport.startStubsAtRealTime();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("valbedor.weather.forecast");
        Activity setting = Robolectric.buildActivity(Activity_Setting.class, launch).setup().get();
        setting.findViewById(R.id.tvDone).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        // Waits up to 20 s until the pager shows any text at all, so the main screen has drawn a
        // page before its toolbar title is tapped.
        TestSupport.idleUntil(() -> !TestSupport.shownTexts(main.findViewById(R.id.pager)).isEmpty(), 20000);

        main.findViewById(R.id.llTitleToolbar).performClick();
        // The list is started for a result, and receiveResult below must be given this same Intent
        // so that the main screen matches the answer to its request.
        IntentForResult toList = shadowOf(main).getNextStartedActivityForResult();
        MyLocationActivity list = Robolectric.buildActivity(MyLocationActivity.class, toList.intent).setup().get();
        // Each call builds a fresh search screen, so both places have to be among the results for
        // the one query that addThroughSearch always types.
        addThroughSearch(list, "Paris, France");
        list.findViewById(R.id.iv_edit_location).performClick(); // delete mode, which adding a place ends
        addThroughSearch(list, "Parma, Italy");
        assertEquals(Arrays.asList("Paris, France", "Parma, Italy"), shownPlaces(list));

        // Delete mode is turned on again because deleteRow asserts that the row's delete icon is
        // visible before it taps it.
        list.findViewById(R.id.iv_edit_location).performClick();
        deleteRow(list, "Paris, France", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Parma, Italy"), shownPlaces(list));
        // The stored list is checked as well as the rows, so a view that dropped the row without
        // touching storage fails here.
        assertEquals(Arrays.asList("Parma, Italy"), storedPlaces(list));

        // Tapping a row finishes the list with a result; the main screen sees it only once the
        // result is handed over on the next lines.
        row(list, "Parma, Italy").findViewById(R.id.ll_my_location).performClick();
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(toList.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        TextView title = (TextView) main.findViewById(R.id.tvTitle);
        // The title changes only after the main screen has processed the result, so the test polls
        // it for up to 20 s before asserting.
        TestSupport.idleUntil(() -> title.getText().toString().equals("Parma, Italy"), 20000);
        assertEquals("Parma, Italy", title.getText().toString());
        // current location, Parma and the ad entry, with a copy at each end: Parma is page 2
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
    }

    @Test
    public void pickingASavedPlaceAgainAddsNothingAndCloseClearsThenCloses() {
        TestSupport.startStubsAtRealTime();
        // A bare Activity serves only as a Context for Preference, so the place is stored before
        // any search screen exists.
        Activity app = Robolectric.buildActivity(Activity.class).get();
        // The case differs from the search row "Paris, France". The test expects picking that row
        // to count as this place: the search ends with RESULT_CANCELED, and storage keeps the one
        // entry exactly as it was written.
        Preference.addDataBase(app, new Address("PARIS, france", false));

        Activity_SearchLocation search = searchFor("par");
        row((ListView) search.findViewById(R.id.lv_search_location), "Paris, France")
                .findViewById(R.id.ll_item_search).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
        assertEquals(Arrays.asList("PARIS, france"), storedPlaces(app));

        Activity_SearchLocation other = searchFor("par");
        // With text in the field, the first press of the close icon only empties the query and
        // keeps the screen open. The second press, on empty text, finishes the screen.
        other.findViewById(R.id.iv_close).performClick();
        assertEquals("", ((EditText) other.findViewById(R.id.et_search_location)).getText().toString());
        assertFalse(other.isFinishing());
        other.findViewById(R.id.iv_close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void deletingByIndexKeepsListAndStorageInStep() {
        Activity app = Robolectric.buildActivity(Activity.class).get();
        for (String place : new String[] {"Paris, France", "Parma, Italy", "Rome, Italy"}) {
            Preference.addDataBase(app, new Address(place, false));
        }
        // Built after the three saves, so the list starts with three rows in the order they were
        // stored.
        MyLocationActivity list = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        list.findViewById(R.id.iv_edit_location).performClick();

        // The negative button cancels the delete: deleteRow waits for an unchanged row count, and
        // storage must still hold all three places.
        deleteRow(list, "Rome, Italy", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, storedPlaces(list).size());
        // after the first row goes, the rows below must delete their own (moved up) index
        deleteRow(list, "Paris, France", DialogInterface.BUTTON_POSITIVE);
        // Parma moved from index 1 to 0 when Paris went, so a stale index here would delete Rome
        // instead and fail the next asserts.
        deleteRow(list, "Parma, Italy", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Rome, Italy"), shownPlaces(list));
        assertEquals(Arrays.asList("Rome, Italy"), storedPlaces(list));
        deleteRow(list, "Rome, Italy", DialogInterface.BUTTON_POSITIVE);
        // Once the last place is gone, the edit icon is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.iv_edit_location).getVisibility());
    }

    @Test
    public void leavingWithNoPlaceAndNoCurrentLocationIsRefused() {
        // Nothing is saved and the current-location toggle is untouched, so back is refused and
        // only a toast appears.
        MyLocationActivity list = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        TestSupport.pressBack(list);
        assertFalse(list.isFinishing());
        assertEquals(list.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());

        // Turning the current location on is enough to leave. The list then finishes with
        // RESULT_OK, and its result Intent carries the change flag.
        list.findViewById(R.id.tg_current_location).performClick();
        TestSupport.pressBack(list);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(shadowOf(list).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    /**
     * Opens the search for a result, picks the named row, then routes the search's result to the
     * list against toSearch.intent. The search screen itself is built fresh by searchFor, not from
     * that Intent.
     */
    private static void addThroughSearch(MyLocationActivity list, String place) {
        list.findViewById(R.id.ll_add_location).performClick();
        IntentForResult toSearch = shadowOf(list).getNextStartedActivityForResult();
        Activity_SearchLocation search = searchFor("par");
        row((ListView) search.findViewById(R.id.lv_search_location), place)
                .findViewById(R.id.ll_item_search).performClick();
        assertTrue(search.isFinishing());
        shadowOf(list).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /**
     * Types the query, then asserts that at least one result row appears within 20 s; without
     * rows, the row lookup would fail with no place shown.
     */
    private static Activity_SearchLocation searchFor(String text) {
        Activity_SearchLocation search = Robolectric.buildActivity(Activity_SearchLocation.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search_location)).setText(text);
        ListView results = (ListView) search.findViewById(R.id.lv_search_location);
        assertTrue(TestSupport.idleUntil(() -> results.getChildCount() > 0, 20000));
        return search;
    }

    /**
     * Counts the rows first, taps the row's delete icon (visible only in delete mode), then taps
     * the chosen button of the latest dialog. It then waits up to 5 s for the expected count. For
     * example, with 3 rows a positive button waits for 2; a negative button waits for 3, which
     * holds at once.
     */
    private static void deleteRow(MyLocationActivity list, String place, int button) {
        View row = row(list, place);
        int before = rows(list).getChildCount();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivDelete).getVisibility());
        row.findViewById(R.id.ivDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        int after = button == DialogInterface.BUTTON_POSITIVE ? before - 1 : before;
        assertTrue(TestSupport.idleUntil(() -> rows(list).getChildCount() == after, 5000));
    }

    private static RecyclerView rows(MyLocationActivity list) {
        return (RecyclerView) list.findViewById(R.id.rv_my_location);
    }

    /**
     * Idles first so that rows added or removed by a result or a dialog are laid out before they
     * are searched.
     */
    private static View row(MyLocationActivity list, String place) {
        TestSupport.idleUntil(() -> true, 0);
        return row(rows(list), place);
    }

    /** The shown row of a list whose text is the place. */
    private static View row(ViewGroup rows, String place) {
        // Only the children attached at this moment are searched. The first child whose whole
        // shown text equals the place wins; a miss fails and lists everything shown.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (TestSupport.shownTexts(rows.getChildAt(i)).equals(place)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(place + " not shown in " + TestSupport.shownTexts(rows));
    }

    /**
     * Texts in child order, one entry per attached row, after one idle pass so the layout is
     * current.
     */
    private static List<String> shownPlaces(MyLocationActivity list) {
        TestSupport.idleUntil(() -> true, 0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows(list).getChildCount(); i++) {
            shown.add(TestSupport.shownTexts(rows(list).getChildAt(i)));
        }
        return shown;
    }

    /**
     * Formatted addresses in the order Preference returns them, read straight from storage rather
     * than from any view.
     */
    private static List<String> storedPlaces(Activity context) {
        List<String> stored = new ArrayList<>();
        for (Address address : Preference.getAndress(context)) {
            stored.add(address.getFormatted_address());
        }
        return stored;
    }
}
