/*
 * Drives the exit screen against the local backend started in AppTests. The app grid is filled
 * from the backend, from the cached "exit_json" preference when offline, or replaced by the yes/no
 * confirmation when there is no list. It also covers the rate dialog, which is posted a second
 * after start and held back once "isRated" is stored, and the yes and no buttons with the thanks
 * dialog and its native ad. Each test opens screens through start(), which also sends the
 * connectivity broadcast, and waits on replies from other threads with idleUntil().
 */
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest extends AppTests {
    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.rvApplist);
    }

    /**
     * The confirmation panel is GONE while the grid has apps to show and VISIBLE when it has none.
     */
    private static int confirmation(Activity activity) {
        return activity.findViewById(R.id.exit_dialog).getVisibility();
    }

    @Test
    public void gridShowsTheExitListOnlineCachedOfflineOrRevealsTheConfirmation() {
        ExitActivity activity = start(ExitActivity.class);
        // The backend's exit list holds two apps, so the wait ends once both rows are laid out;
        // the reply arrives on another thread.
        idleUntil(() -> grid(activity).getChildCount() == 2);
        assertEquals(View.GONE, confirmation(activity));
        grid(activity).getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.callrecorder", shadowOf(activity).getNextStartedActivity().getDataString());

        setOnline(false);
        // Offline, the screen falls back to the JSON cached under this key, and its single entry
        // gives one row.
        Globals.setPrefString(activity, "exit_json", "{\"data\":[{\"application_name\":\"A\",\"application_link\":\"market://a\",\"icon_link\":\"\"}]}");
        ExitActivity cached = start(ExitActivity.class);
        idleUntil(() -> grid(cached).getChildCount() == 1);

        Globals.exitAppList = new ArrayList<>();
        // With the in-memory list empty, the confirmation is already visible right after start,
        // before any looper work.
        assertEquals(View.VISIBLE, confirmation(start(ExitActivity.class)));

        // online, the backend answers an unknown app id with no list: the confirmation shows
        setOnline(true);
        String appId = Globals.APP_ID;
        Globals.APP_ID = "unknown";
        try {
            ExitActivity empty = start(ExitActivity.class);
            idleUntil(() -> confirmation(empty) == View.VISIBLE);
            assertEquals(0, grid(empty).getAdapter().getItemCount());
        } finally {
            // APP_ID is static, so it is put back even when an assertion fails, or later tests
            // would query the backend with the wrong id.
            Globals.APP_ID = appId;
        }
    }

    @Test
    public void rateDialogShowsASecondAfterStartUntilRated() {
        Globals.exitAppList = new ArrayList<>(Arrays.asList(new AppList()));
        ExitActivity activity = start(ExitActivity.class);
        // Right after start no dialog exists yet, because the rate dialog is posted with a delay.
        assertEquals(null, ShadowDialog.getLatestDialog());
        // Advancing the main looper's clock by one second runs the delayed show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.tv_ratenow).performClick();
        assertFalse(rate.isShowing());
        // Rate now both stores "isRated" in the default preferences and opens the store page for
        // the app's own package.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isRated", false));
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        start(ExitActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After rating, a fresh screen shows nothing new, even two seconds on: the latest dialog
        // is still the old one.
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateNoYesDoneAndBack() {
        // The queued ad has an empty call-to-action text, which is why its action button is
        // expected to be INVISIBLE in the thanks dialog below.
        NativeAd.offerAd("Advertiser", "", "Body text", "", "Sponsored");
        ExitActivity activity = start(ExitActivity.class);
        // The No button uses the same cached Typeface instance that Globals.setFont hands out.
        assertSame(Globals.setFont(activity), ((TextView) activity.findViewById(R.id.txtNo)).getTypeface());

        activity.findViewById(R.id.rate_us).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onBackPressed();
        assertEquals(View.VISIBLE, confirmation(activity));
        activity.onBackPressed();
        assertEquals(View.VISIBLE, confirmation(activity));
        // Back only reveals the confirmation; pressing it again keeps the confirmation up and does
        // not finish the screen.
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
        // Yes shows the thanks dialog with the filled native ad; its exit button dismisses it and
        // finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        ExitActivity no = start(ExitActivity.class);
        no.findViewById(R.id.txtNo).performClick();
        assertTrue(no.isFinishing());
        // No finishes at once and reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(no).getResultCode());

        // both screens closed within the first second: no rate dialog comes up on them
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(thanks, ShadowDialog.getLatestDialog());
    }
}
