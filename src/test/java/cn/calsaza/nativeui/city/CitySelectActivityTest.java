/*
 * Drives CitySelectActivity end to end under Robolectric against a local SiteServer started for
 * each test. setUp points HNClientFactory at that server's port, grants coarse location and
 * registers for EventBus, where picked cities collect in mSelected. Locations come from a shadowed
 * LocationManager and FedGeocoder. Server calls run on worker threads, so await polls while idling
 * the main looper.
 */
package cn.calsaza.nativeui.city;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.calsaza.R;
import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.CookieUtils;
import cn.calsaza.nativeui.common.event.EventOnSelectCity;
import cn.calsaza.nativeui.server.client.HNClientFactory;
import cn.calsaza.stub.SiteServer;

import com.amap.api.location.APSService;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Installs FedGeocoder for every test in this class, replacing Geocoder.getFromLocation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CitySelectActivityTest.FedGeocoder.class)
public class CitySelectActivityTest {

    /** Robolectric's Geocoder answers per instance; this one answers for all. */
    @Implements(Geocoder.class)
    public static class FedGeocoder {
        /**
         * Static so that every Geocoder the activity creates sees it; locateIn sets it, and it is
         * null until then.
         */
        static List<Address> sAddresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return sAddresses;
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<EventOnSelectCity> mSelected = new ArrayList<>();
    private HttpServer mServer;
    /**
     * The screen opened last; tearDown destroys it, so every test must open at least once.
     */
    private ActivityController<CitySelectActivity> mController;

    @Before
    public void setUp() throws Exception {
        mServer = SiteServer.start(0);
        // The server's real port goes into the property that HNClientFactory reads on each
        // request.
        System.setProperty(HNClientFactory.SERVER_PROPERTY, "http://localhost:" + mServer.getAddress().getPort());
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps the default bus from holding this instance into the next test.
        EventBus.getDefault().unregister(this);
        mController.pause().stop().destroy();
        mServer.stop(0);
    }

    @Subscribe
    public void onSelectCity(EventOnSelectCity event) {
        mSelected.add(event);
    }

    /** Opens the screen from another activity, and starts what open() asked for. */
    private CitySelectActivity open(boolean isFromPost) {
        Activity host = Robolectric.setupActivity(Activity.class);
        CitySelectActivity.open(host, isFromPost);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // open() must start the screen for result with this code. The screen is then built from
        // that same intent and run through setup.
        assertEquals(113, started.requestCode);
        mController = Robolectric.buildActivity(CitySelectActivity.class, started.intent).setup();
        return mController.get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 s. Sleeping lets the worker threads progress, and
        // idling runs the callbacks they posted. The final assert fails the test on timeout.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean logged(String message) {
        // Matches a substring of any message Robolectric captured from android.util.Log, whatever
        // the tag.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(message));
    }

    private static RecyclerView loadedList(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_city);
        // Waits until the server's cities reach the grouped list's adapter.
        await(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static String text(View view) {
        // Depth first: a view's own text, then its children's; a non-TextView group adds nothing
        // of its own.
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Each row's texts as the adapter binds it, then a space. */
    private static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A fresh holder for each position also covers rows that are off screen; viewType 0
            // suits both adapters, since they ignore it.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            rows.append(text(holder.itemView)).append(' ');
        }
        return rows.toString();
    }

    /** Feeds Android's LocationManager and Geocoder a fix in the given city. */
    private void locateIn(String city) {
        // The GPS fix keeps default coordinates; FedGeocoder then resolves any fix to one Address
        // whose locality is the given city.
        shadowOf(mApp.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
        Address address = new Address(null);
        address.setLocality(city);
        FedGeocoder.sAddresses = Collections.singletonList(address);
    }

    // Open once for result, the location permission, back; a server down only logs.

    @Test
    public void opensOnceForResultAsksForThePermissionAndGoesBack() throws InterruptedException {
        // With the permission denied, the screen must request it. Port 0 makes the city request
        // fail, which only logs and leaves the list empty.
        shadowOf(mApp).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty(HNClientFactory.SERVER_PROPERTY, "http://localhost:0");
        Activity host = Robolectric.setupActivity(Activity.class);
        CitySelectActivity activity = open(true);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        await(() -> logged("get all siteCity failed"));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_city)).getAdapter().getItemCount());
        // While the first screen lives, an open from another host must start nothing. After back
        // and destroy, open() passes its code check again.
        shadowOf(host).clearNextStartedActivities();
        CitySelectActivity.open(host, false);
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
        // Destroyed here so that open(false) replaces mController, and tearDown destroys the new
        // screen.
        mController.pause().stop().destroy();
        open(false);
    }

    // The list by letter; a touched letter scrolls to its group, its toast hiding 2 s
    // after the last touch; a pick.

    @Test
    public void listsCitiesByLetterJumpsToATouchedLetterAndPicksACity() throws InterruptedException {
        CitySelectActivity activity = open(false);
        RecyclerView list = loadedList(activity);
        // One row per letter, the letter followed by its cities: ten letters, so positions run
        // from 0 to 9.
        assertEquals("B北京 C成都重庆长沙 G广州 H杭州 N南京 Q青岛 S上海深圳苏州 T天津 W武汉 X西安 ", rows(list));
        LinearLayoutManager manager = (LinearLayoutManager) list.getLayoutManager();
        View bar = activity.findViewById(R.id.city_alpha_bar);
        TextView toast = activity.findViewById(R.id.tv_alpha_toast);
        // A DOWN one pixel above the bar's bottom maps to the last letter, X, so the list scrolls
        // until row 9 shows.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() - 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(9, manager.findLastVisibleItemPosition());
        // 0.15 of the height times 10 letters gives 1.5, so index 1, "C"; this MOVE becomes the
        // last touch.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, bar.getHeight() * 0.15f, 0));
        assertEquals("C", toast.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, manager.findFirstVisibleItemPosition());
        assertEquals(View.VISIBLE, toast.getVisibility());
        // 2.1 s after the MOVE, past 2 s since the last touch, the toast is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, toast.getVisibility());
        ((ViewGroup) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_cities))
                .getChildAt(2).performClick();
        // The third city of row 1, the C group, matching the order asserted above.
        assertEquals("长沙", mSelected.get(0).getCity().getChineseName());
        assertFalse(mSelected.get(0).isFromPost());
        // A pick made off the post page puts a city= pair into the account cookie.
        assertTrue(AccountUtils.getHNCookie().contains("city="));
        assertTrue(activity.isFinishing());
    }

    // Search in place of the full list; a pick from the post page.

    @Test
    public void searchListsMatchingCitiesAndAPickFromThePostPageKeepsTheAccountCookie() throws Exception {
        // A known account cookie, so the test can show that a pick from the post page leaves it
        // unchanged.
        AccountUtils.updateHNCookie("token=1");
        CitySelectActivity activity = open(true);
        loadedList(activity);
        EditText box = activity.findViewById(R.id.et_city_search);
        RecyclerView results = activity.findViewById(R.id.recycler_city_search_result);
        box.setText("sH");
        // Matching ignores case and checks both names, as getCitySearchList does; the results
        // replace the grouped list.
        assertEquals("上海 深圳 长沙 ", rows(results));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_city).getVisibility());
        box.setText("州");
        ((CitySearchResultAdapter) results.getAdapter()).refresh(Collections.emptyList());
        // The results were emptied by hand, so their return proves the search icon searches the
        // current text.
        activity.findViewById(R.id.iv_city_search).performClick();
        assertEquals("广州 杭州 苏州 ", rows(results));
        box.setText("");
        assertEquals(View.GONE, activity.findViewById(R.id.layout_city_search_result).getVisibility());
        box.setText("Wuhan");
        // Runs the main-thread work queued by the text change before the first result is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        results.getChildAt(0).performClick();
        assertEquals("武汉", mSelected.get(0).getCity().getChineseName());
        assertTrue(mSelected.get(0).isFromPost());
        // The WebView cookie holds the percent-encoded city from syncCookieByCity, while the
        // account cookie stays exactly as set.
        assertTrue(CookieUtils.getCookie().contains("%E6%AD%A6%E6%B1%89"));
        assertEquals("token=1", AccountUtils.getHNCookie());
        assertTrue(activity.isFinishing());
    }

    // The located city, verified by the server, picked; relocating.

    @Test
    public void locatedCityIsVerifiedRelocatedAndPicked() throws InterruptedException {
        // A locality the server does not serve: the screen shows SiteServer's MSG_NOT_SERVED and
        // keeps the current city untappable.
        locateIn("拉萨市");
        CitySelectActivity activity = open(false);
        TextView current = activity.findViewById(R.id.tv_current_city);
        await(() -> SiteServer.MSG_NOT_SERVED.equals(current.getText().toString()));
        assertFalse(current.isEnabled());
        // Relocating shows a waiting text and stays disabled until the server verifies the new
        // fix. The name shown then differs from the located locality.
        locateIn("上海市");
        activity.findViewById(R.id.tv_relocate).performClick();
        assertEquals("定位中...", current.getText().toString());
        assertFalse(current.isEnabled());
        await(current::isEnabled);
        assertEquals("上海", current.getText().toString());
        // Tapping the verified city picks it, just like a list row.
        current.performClick();
        assertEquals("上海", mSelected.get(0).getCity().getChineseName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void amapAndGoogleAreStartedButLocateNothingHere() throws InterruptedException {
        // The map type preference chooses the locator: "amap" must start APSService, and "google"
        // logs a failed connection. Neither yields a city here, so the current city stays
        // disabled.
        SharedPreferences configs = mApp.getSharedPreferences(AccountUtils.APP_CONFIGS, 0);
        configs.edit().putString(AccountUtils.AppConfigs.KEY_CURRENT_MAP_TYPE, "amap").commit();
        CitySelectActivity activity = open(false);
        await(() -> shadowOf(mApp).peekNextStartedService() != null);
        assertEquals(APSService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        assertFalse(activity.findViewById(R.id.tv_current_city).isEnabled());
        mController.pause().stop().destroy();
        configs.edit().putString(AccountUtils.AppConfigs.KEY_CURRENT_MAP_TYPE, "google").commit();
        activity = open(false);
        await(() -> logged("google connect failed"));
        assertFalse(activity.findViewById(R.id.tv_current_city).isEnabled());
    }
}
