/*
 * Covers the screens around MainActivity: sign-in from saved credentials, tab switching by radio
 * button and by the JUMP_TO_PAGE extra, the update prompt and download, the settle search form,
 * and the location service's renewed sign-in and position report. Most tests grant
 * MainActivity.PERMISSIONS up front; one leaves them ungranted and answers the permission fragment
 * by hand. Started activities are taken from the shadow and, where needed, built next from that
 * same intent.
 */
package com.dorbelia.tma.goodsfd;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.location.*;
import android.os.Environment;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.dorbelia.tma.AppTest;
import com.dorbelia.tma.goodsfd.application.DriverApplication;
import com.dorbelia.tma.goodsfd.service.LocationService;
import com.dorbelia.tma.goodsfd.ui.UpdateDialog;
import com.dorbelia.tma.view.StaffSearch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    /**
     * Polls until the activity has started another one and returns that intent, which takes it off
     * the shadow's queue of started activities.
     */
    private static Intent nextStarted(final Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void savedCredentialsSignInWithoutAClick() throws Exception {
        // login stores the credentials the way the app does, so a new LoginActivity goes on to
        // MainActivity without the button being pressed.
        login("staff01");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void tabsFollowTheRadioButtonsAndJumpToPage() throws Exception {
        shadowOf(app()).grantPermissions(MainActivity.PERMISSIONS);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("JUMP_TO_PAGE", "order_list")).setup();
        MainActivity main = c.get();
        assertEquals("order_list", main.getTabHost().getCurrentTabTag());
        int[] radios = {R.id.radio_index, R.id.radio_home, R.id.radio_delivery_list, R.id.radio_order_list, R.id.radio_person_info};
        String[] tags = {"index_tab", "home_tab", "delivery_tab", "order_list", "person_tab"};
        for (int i = 0; i < radios.length; i++) {
            ((RadioButton) main.findViewById(radios[i])).setChecked(true);
            assertEquals(tags[i], main.getTabHost().getCurrentTabTag());
        }
        // Each round first switches to the index tab, so reaching the tag proves the new intent's
        // JUMP_TO_PAGE did it; the pause and resume around newIntent let the activity handle that
        // intent.
        for (String tag : new String[]{"home_tab", "delivery_tab", "order_list", "person_tab"}) {
            ((RadioButton) main.findViewById(R.id.radio_index)).setChecked(true);
            c.pause().newIntent(new Intent().putExtra("JUMP_TO_PAGE", tag)).resume();
            assertEquals(tag, main.getTabHost().getCurrentTabTag());
        }
    }

    @Test
    public void jumpToPageWaitsForThePermissionAnswer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("JUMP_TO_PAGE", "order_list")).setup().get();
        // Without granted permissions the jump waits; answering the RxPermissions fragment's
        // request with grant results of 0, which means granted, lets the screen switch to
        // order_list.
        Fragment asking = main.getFragmentManager().findFragmentByTag("RxPermissions");
        asking.onRequestPermissionsResult(42, MainActivity.PERMISSIONS, new int[]{0, 0});
        assertEquals("order_list", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void loginAskingForUpdateOpensTheUpdateDialogAndTabsShowTheUser() throws Exception {
        // staff03's sign-in answer asks for an update, so the MainActivity built from the started
        // intent starts UpdateDialog with that message, and the info screen then shows staff03's
        // saved name and mobile.
        shadowOf(app()).grantPermissions(MainActivity.PERMISSIONS);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.uid)).setText("staff03");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.sign_in_button).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateDialog.class.getName(), update.getComponent().getClassName());
        assertEquals("发现新版本1.0.1，请更新", update.getStringExtra("loginInfo"));
        assertNotNull(Robolectric.buildActivity(MainPageActivity.class).setup().get());
        MyInfoNewActivity me = Robolectric.buildActivity(MyInfoNewActivity.class).setup().get();
        assertEquals("王五", ((TextView) me.findViewById(R.id.my_info_user_name)).getText().toString());
        assertEquals("13800000003", ((TextView) me.findViewById(R.id.my_info_mobile)).getText().toString());
    }

    @Test
    public void updateButtonDownloadsThePackageAndStartsTheInstaller() throws Exception {
        // The result button downloads the package into the external storage directory as
        // goodsfd-1.0.1.apk, the last part of versionUrl, and then starts ACTION_VIEW with the
        // package-archive MIME type.
        Intent start = new Intent().putExtra("versionUrl", "http://app.service.example/download/goodsfd-1.0.1.apk")
                .putExtra("loginInfo", "发现新版本1.0.1，请更新");
        UpdateDialog update = Robolectric.buildActivity(UpdateDialog.class, start).setup().get();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本1.0.1，请更新", ((TextView) shown.findViewById(R.id.dialog_message)).getText().toString());
        shown.findViewById(R.id.result_button).performClick();
        Intent installer = nextStarted(update);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(Environment.getExternalStorageDirectory() + "/goodsfd-1.0.1.apk");
        assertEquals("goodsfd update package goodsfd-1.0.1.apk\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void settleSearchReturnsTheEnteredFieldsAndClears() throws Exception {
        // The prefill shows in the fields and clear empties all three. Submit returns result 21
        // with a StaffSearch whose publishId is trimmed and whose empty vehicle field comes back
        // as an empty string, not null.
        StaffSearch prefill = new StaffSearch();
        prefill.setPublishId("2001");
        prefill.setDriverName("张三");
        prefill.setVehicleId("晋A12345");
        SettleSearchActivity s = Robolectric.buildActivity(SettleSearchActivity.class,
                new Intent().putExtra("StaffSearch", prefill)).setup().get();
        EditText publishId = (EditText) s.findViewById(R.id.publish_id);
        EditText driver = (EditText) s.findViewById(R.id.driverName);
        EditText vehicle = (EditText) s.findViewById(R.id.vehicleId);
        assertEquals("张三", driver.getText().toString());
        s.findViewById(R.id.search_clear_button).performClick();
        assertEquals("", publishId.getText().toString() + driver.getText() + vehicle.getText());
        publishId.setText(" 2002 ");
        driver.setText("赵六");
        s.findViewById(R.id.search_submit_button).performClick();
        assertEquals(21, shadowOf(s).getResultCode());
        StaffSearch back = (StaffSearch) shadowOf(s).getResultIntent().getSerializableExtra("StaffSearch");
        assertEquals("2002", back.getPublishId());
        assertEquals("赵六", back.getDriverName());
        assertEquals("", back.getVehicleId());
    }

    @Test
    public void locationServiceSignsInAgainAndReportsThePosition() throws Exception {
        // saved by an earlier run as HttpClientApi.login saves them; not signed in now
        app().getSharedPreferences("staff_info", Context.MODE_PRIVATE).edit()
                .putString("loginName", "staff01").putString("password", "123456").commit();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(37.87);
        gps.setLongitude(112.55);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        // Threads that exist before the service starts are recorded, so that after destroy only
        // the new Timer- threads are checked, each given 2 s to end.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        Set<Thread> timers = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        timers.removeIf(t -> before.contains(t) || !t.getName().startsWith("Timer-"));
        // The service signs in again with the stored credentials; freshLocNow then sends the last
        // known GPS fix, which the backend stores under staff01.
        waitUntil(() -> DriverApplication.getInstance().isUserLogin());
        LocationService.freshLocNow();
        final JSONObject positions = backend.BackendStandIn.db().getJSONObject("positions");
        waitUntil(() -> positions.getJSONObject("staff01") != null);
        assertEquals(37.87, positions.getJSONObject("staff01").getDoubleValue("lat"), 1e-6);
        assertEquals(112.55, positions.getJSONObject("staff01").getDoubleValue("lng"), 1e-6);
        service.destroy();
        for (Thread t : timers) {
            t.join(2000);
            assertFalse(t.getName(), t.isAlive());
        }
    }
}
