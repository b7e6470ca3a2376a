package application.master.writesmsbyvoice.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.master.writesmsbyvoice.com.SplashExit.Global.Globals;
import application.master.writesmsbyvoice.com.SplashExit.activities.ExitActivity;
import application.master.writesmsbyvoice.com.SplashExit.modal.AppList;

import com.facebook.ads.NativeAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppTests.startBackend();
    }

    @After
    public void stopBackend() {
        AppTests.stop(backend);
    }

    private static ExitActivity start() {
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();
        AppTests.connectivityChanged();
        return activity;
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.rvApplist);
    }

    private static int confirmation(Activity activity) {
        return activity.findViewById(R.id.exit_dialog).getVisibility();
    }

    @Test
    public void gridShowsTheExitListOnlineCachedOfflineOrRevealsTheConfirmation() {
        ExitActivity activity = start();
        AppTests.idleUntil(() -> grid(activity).getChildCount() == 2);
        assertEquals(View.GONE, confirmation(activity));
        grid(activity).getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.callrecorder", shadowOf(activity).getNextStartedActivity().getDataString());

        AppTests.setOnline(false);
        Globals.setPrefString(activity, "exit_json", "{\"data\":[{\"application_name\":\"A\",\"application_link\":\"market://a\",\"icon_link\":\"\"}]}");
        ExitActivity cached = start();
        AppTests.idleUntil(() -> grid(cached).getChildCount() == 1);

        Globals.exitAppList = new ArrayList<>();
        assertEquals(View.VISIBLE, confirmation(start()));

        // online, the backend answers an unknown app id with no list: the confirmation shows
        AppTests.setOnline(true);
        String appId = Globals.APP_ID;
        Globals.APP_ID = "unknown";
        try {
            ExitActivity empty = start();
            AppTests.idleUntil(() -> confirmation(empty) == View.VISIBLE);
            assertEquals(0, grid(empty).getAdapter().getItemCount());
        } finally {
            Globals.APP_ID = appId;
        }
    }

    @Test
    public void rateDialogShowsASecondAfterStartUntilRated() {
        Globals.exitAppList = new ArrayList<>(Arrays.asList(new AppList()));
        ExitActivity activity = start();
        assertEquals(null, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.tv_ratenow).performClick();
        assertFalse(rate.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isRated", false));
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateNoYesDoneAndBack() {
        NativeAd.offerAd("Advertiser", "", "Body text", "", "Sponsored");
        ExitActivity activity = start();
        assertSame(Globals.setFont(activity), ((TextView) activity.findViewById(R.id.txtNo)).getTypeface());

        activity.findViewById(R.id.rate_us).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onBackPressed();
        assertEquals(View.VISIBLE, confirmation(activity));
        activity.onBackPressed();
        assertEquals(View.VISIBLE, confirmation(activity));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.txtYes).performClick();
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        LinearLayout ad = thanks.findViewById(R.id.native_ad_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Sponsored", ((TextView) ad.findViewById(R.id.sponsored_label)).getText().toString());
        assertEquals(View.INVISIBLE, ad.findViewById(R.id.native_ad_call_to_action).getVisibility());
        thanks.findViewById(R.id.tvExit).performClick();
        assertFalse(thanks.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        ExitActivity no = start();
        no.findViewById(R.id.txtNo).performClick();
        assertTrue(no.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(no).getResultCode());
    }
}
