/*
 * Checks the first splash screen. Online, it fetches the backend's reply, shows the splash apps in
 * a grid, fills the lists and links in Globals and the "exit_json" cache, and posts the device
 * token once, remembered by the "token" preference. Offline, it uses only the cached
 * "splash_json", and only when that cache's status is true. The tests also cover AppListJSONParser
 * on a complete and an incomplete array, the backend's empty answer, the buttons' intents, and the
 * permission request whose denial closes the screen.
 */
package application.master.writesmsbyvoice.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import application.master.writesmsbyvoice.com.SplashExit.GCM.SendAppToken;
import application.master.writesmsbyvoice.com.SplashExit.Global.Globals;
import application.master.writesmsbyvoice.com.SplashExit.activities.FirstSplashActivity;
import application.master.writesmsbyvoice.com.SplashExit.activities.SecondSplashActivity;
import application.master.writesmsbyvoice.com.SplashExit.modal.AppList;
import application.master.writesmsbyvoice.com.SplashExit.parser.AppListJSONParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class FirstSplashActivityTest extends AppTests {
    private static RecyclerView grid(FirstSplashActivity activity) {
        return activity.findViewById(R.id.rvApplist);
    }

    @Test
    public void onlineShowsServedAppsCachesExitListAndSendsTokenOnce() {
        FirstSplashActivity activity = start(FirstSplashActivity.class);
        // The splash list has three apps and the exit list two; waiting on both means the whole
        // reply has been handled.
        idleUntil(() -> grid(activity).getChildCount() == 3 && Globals.exitAppList.size() == 2);
        assertEquals("Voice Notes", Globals.splashAppList.get(0).getAppName());
        assertTrue(Globals.getPrefString(activity, "exit_json").contains("Call Recorder"));
        assertEquals("https://example.com/privacy", Globals.privacyPolicy);

        // The token post runs on another thread, and the "token" preference turning true marks it
        // as done.
        idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("token", false));
        // The backend records each post as "appId:token"; the first post carries the app name
        // string in the token's place.
        assertEquals(Arrays.asList(Globals.APP_ID + ":" + activity.getString(R.string.app_name)), backend.tokens);
        // The same run also stores "1" under "gm" in the preferences named after the package.
        assertEquals("1", activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString("gm", ""));

        FirstSplashActivity again = start(FirstSplashActivity.class);
        idleUntil(() -> grid(again).getChildCount() == 3);
        // With "token" already true, a second start posts nothing, so the backend still holds one
        // record.
        assertEquals(1, backend.tokens.size());

        // the token handed to the task is the one posted
        new SendAppToken(activity).execute("device-token-2");
        // SendAppToken answers from its own thread, so the test waits for the second record to
        // appear.
        idleUntil(() -> backend.tokens.size() == 2);
        assertEquals(Globals.APP_ID + ":device-token-2", backend.tokens.get(1));
    }

    @Test
    public void offlineShowsTheCachedSplashListOnly() {
        setOnline(false);
        // Offline and with no cache, the grid stays empty.
        assertEquals(0, grid(start(FirstSplashActivity.class)).getChildCount());

        Globals.setPrefString(context(), "splash_json", "{\"status\":false,\"ac_link\":\"https://example.com/old\","
                + "\"data\":[{\"application_name\":\"A\",\"application_link\":\"market://a\",\"icon_link\":\"\"}]}");
        // A cache whose status is false shows no apps and sets no account link, even though it
        // carries both a link and data.
        assertEquals(0, grid(start(FirstSplashActivity.class)).getChildCount());
        assertNull(Globals.accountLink);

        Globals.setPrefString(context(), "splash_json", "{\"status\":true,\"ac_link\":\"https://example.com/apps\","
                + "\"data\":[{\"application_name\":\"A\",\"application_link\":\"market://a\",\"icon_link\":\"\"},"
                + "{\"application_name\":\"B\",\"application_link\":\"market://b\",\"icon_link\":\"\"}]}");
        FirstSplashActivity activity = start(FirstSplashActivity.class);
        idleUntil(() -> grid(activity).getChildCount() == 2);
        // With status true, both cached apps show and ac_link becomes the account link; nothing is
        // posted while offline.
        assertEquals("https://example.com/apps", Globals.accountLink);
        assertTrue(backend.tokens.isEmpty());
    }

    @Test
    public void parserErrorPathsReachTheScreenAsEmptyLists() throws Exception {
        AppListJSONParser parser = new AppListJSONParser();
        // The parser maps application_name, application_link and icon_link onto each AppList's
        // name, URL and image, keeping the array's order.
        List<AppList> apps = parser.SetAppListPropertiesFromJSONArray(new JSONArray(
                "[{\"application_name\":\"A\",\"application_link\":\"market://a\",\"icon_link\":\"a.png\"},"
                        + "{\"application_name\":\"B\",\"application_link\":\"market://b\",\"icon_link\":\"b.png\"}]"));
        assertEquals("B", apps.get(1).getAppName());
        assertEquals("market://b", apps.get(1).getAppUrl());
        assertEquals("b.png", apps.get(1).getAppImage());
        // An entry without application_link makes the whole result null, not a shorter list.
        assertNull(parser.SetAppListPropertiesFromJSONArray(new JSONArray("[{\"application_name\":\"A\",\"icon_link\":\"a.png\"}]")));

        // the backend answers an unknown app id without privacy_link, ac_link or data
        String appId = Globals.APP_ID;
        Globals.APP_ID = "unknown";
        try {
            AppList earlier = new AppList();
            Globals.splashAppList = new ArrayList<>(Arrays.asList(earlier));
            ArrayList<AppList> exitBefore = Globals.exitAppList;
            FirstSplashActivity activity = start(FirstSplashActivity.class);
            // The seeded entry and the saved reference let the wait see that the reply replaced
            // both lists: the splash list becomes empty and the exit list becomes a new object.
            idleUntil(() -> Globals.splashAppList.isEmpty() && Globals.exitAppList != exitBefore);
            assertTrue(Globals.exitAppList.isEmpty());
            // The raw reply is cached as it came under "splash_json", even with no data in it.
            assertEquals("{\"status\":false}", Globals.getPrefString(activity, "splash_json"));
            // The grid still gets an adapter, holding zero items.
            assertEquals(0, grid(activity).getAdapter().getItemCount());
        } finally {
            // APP_ID is static, so it is restored even if an assertion fails.
            Globals.APP_ID = appId;
        }
    }

    @Test
    public void buttonsOpenTheAppsTheStoreAndTheSecondScreen() {
        FirstSplashActivity activity = start(FirstSplashActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        idleUntil(() -> grid(activity).getChildCount() == 3);

        grid(activity).getChildAt(1).performClick();
        // Each row opens its own app's store link.
        assertEquals("market://details?id=com.example.photoframes", shadow.getNextStartedActivity().getDataString());
        activity.findViewById(R.id.showmoreapp).performClick();
        assertEquals("https://example.com/apps", shadow.getNextStartedActivity().getDataString());
        Globals.accountLink = null;
        activity.findViewById(R.id.showmoreapp).performClick();
        // With accountLink null, the more-apps button shows a toast instead of starting anything.
        assertEquals("Network Not Available", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.rateasapp).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadow.getNextStartedActivity().getDataString());

        activity.findViewById(R.id.getstarted).performClick();
        ShadowActivity.IntentForResult second = shadow.getNextStartedActivityForResult();
        assertEquals(SecondSplashActivity.class.getName(), second.intent.getComponent().getClassName());
        // Get started opens the second screen for a result with this request code, and the first
        // screen stays open until a RESULT_OK comes back.
        assertEquals(1020, second.requestCode);
        assertFalse(activity.isFinishing());
        shadow.receiveResult(second.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeniedPermissionClosesTheFirstScreen() {
        // Built without start(), since setup alone triggers the request for storage read, storage
        // write and audio recording.
        FirstSplashActivity activity = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted, granted, granted});
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted, granted, PackageManager.PERMISSION_DENIED});
        // All three granted keeps the screen open; one denied, here the last, finishes it.
        assertTrue(activity.isFinishing());
    }
}
