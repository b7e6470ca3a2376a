/*
 * Exercises the second splash screen. It covers the strip of splash apps, loaded online or from
 * the cached "splash_json" when offline, and the menu rows for dictation, more apps, rating,
 * privacy and sharing. It also covers the native ad container, which appears only once an ad is
 * filled, and back, which opens the exit screen for a result. Failure toasts are compared by exact
 * text, and started intents by class name or data through next().
 */
package application.master.writesmsbyvoice.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.master.writesmsbyvoice.com.SplashExit.Global.Globals;
import application.master.writesmsbyvoice.com.SplashExit.activities.ExitActivity;
import application.master.writesmsbyvoice.com.SplashExit.activities.SecondSplashActivity;
import application.master.writesmsbyvoice.com.SplashExit.activities.WebActivity;
import application.master.writesmsbyvoice.com.Test.Home_Activity;

import com.facebook.ads.NativeAd;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SecondSplashActivityTest extends AppTests {
    /**
     * The exact toast text the more-apps and rate rows show on failure; the privacy row uses a
     * different string.
     */
    private static final String CHECK_NET = "Please Check Internet Connenction";

    private static RecyclerView strip(Activity activity) {
        return activity.findViewById(R.id.rv_splash_apps);
    }

    /**
     * An explicit intent reports its target class and an implicit one its data URI, so one string
     * comparison covers both kinds.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void menuOpensDictationMoreAppsStoreAndPrivacy() {
        SecondSplashActivity activity = start(SecondSplashActivity.class);
        idleUntil(() -> strip(activity).getChildCount() == 3);

        activity.findViewById(R.id.ll_Start).performClick();
        assertEquals(Home_Activity.class.getName(), next(activity));
        activity.findViewById(R.id.ll_More).performClick();
        assertEquals("https://example.com/apps", next(activity));
        activity.findViewById(R.id.ll_Rate).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), next(activity));
        activity.findViewById(R.id.ll_Privacy).performClick();
        assertEquals(WebActivity.class.getName(), next(activity));
        // A WebActivity built on its own loads the privacy link taken from the backend reply.
        WebView page = Robolectric.buildActivity(WebActivity.class).setup().get().findViewById(R.id.webView);
        assertEquals("https://example.com/privacy", shadowOf(page).getLastLoadedUrl());

        Globals.accountLink = "";
        activity.findViewById(R.id.ll_More).performClick();
        // An empty account link gives the toast rather than an intent.
        assertEquals(CHECK_NET, ShadowToast.getTextOfLatestToast());
        // With this set, starting an intent that no activity resolves fails, and the rate row then
        // shows the same toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store app
        activity.findViewById(R.id.ll_Rate).performClick();
        assertEquals(CHECK_NET, ShadowToast.getTextOfLatestToast());

        setOnline(false);
        // Clears the earlier toasts so the next check sees only a fresh one.
        ShadowToast.reset();
        activity.findViewById(R.id.ll_More).performClick();
        assertEquals(CHECK_NET, ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ll_Privacy).performClick();
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
        // Offline, the privacy row shows its own toast and starts nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheBannerThroughTheFileProvider() throws Exception {
        SecondSplashActivity activity = start(SecondSplashActivity.class);
        activity.findViewById(R.id.ll_Share).performClick();
        // The started intent carries the ACTION_SEND intent as its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is a content URI from the package's ".provider" authority pointing at
        // image.png in the external cache, and the file behind it must decode as a bitmap.
        assertEquals("content://" + activity.getPackageName() + ".provider/external_cache/image.png", image.toString());
        assertNotNull(BitmapFactory.decodeFile(new File(activity.getExternalCacheDir(), "image.png").getPath()));
    }

    @Test
    public void stripShowsTheSplashListOnlineAndCachedOffline() {
        SecondSplashActivity activity = start(SecondSplashActivity.class);
        idleUntil(() -> strip(activity).getChildCount() == 3);
        // Row order is not asserted, so the names are compared as a set.
        HashSet<String> names = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) strip(activity).getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("Voice Notes", "Photo Frames", "Quick Translator")), names);
        strip(activity).getChildAt(0).performClick();
        // The first row opens the URL of the first entry in the in-memory splash list.
        assertEquals(Globals.splashAppList.get(0).getAppUrl(), next(activity));

        setOnline(false);
        Globals.accountLink = null;
        Globals.setPrefString(activity, "splash_json", "{\"status\":false,\"ac_link\":\"https://example.com/cached\","
                + "\"privacy_link\":\"https://example.com/cached-privacy\","
                + "\"data\":[{\"application_name\":\"A\",\"application_link\":\"market://a\",\"icon_link\":\"\"}]}");
        SecondSplashActivity offline = start(SecondSplashActivity.class);
        idleUntil(() -> strip(offline).getChildCount() == 1);
        // Unlike the first screen, this one applies the cache's links even though its status is
        // false.
        assertEquals("https://example.com/cached", Globals.accountLink);
        assertEquals("https://example.com/cached-privacy", Globals.privacyPolicy);
    }

    @Test
    public void nativeAdShowsOnlyWhenFilled() {
        SecondSplashActivity activity = start(SecondSplashActivity.class);
        LinearLayout container = activity.findViewById(R.id.native_ad_container);
        // Before any ad is offered, the container stays GONE.
        assertEquals(View.GONE, container.getVisibility());

        NativeAd.offerAd("Advertiser", "2 friends like this", "Body text", "Install", "Sponsored");
        connectivityChanged();
        // An ad offered and then a connectivity broadcast make the container visible with the ad's
        // fields; a non-empty call-to-action keeps its button VISIBLE.
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("Advertiser", ((TextView) container.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("Body text", ((TextView) container.findViewById(R.id.native_ad_body)).getText().toString());
        Button action = container.findViewById(R.id.native_ad_call_to_action);
        assertEquals("Install", action.getText().toString());
        assertEquals(View.VISIBLE, action.getVisibility());
    }

    @Test
    public void backOpensTheExitScreenWhoseOkClosesThisOne() {
        SecondSplashActivity activity = start(SecondSplashActivity.class);
        activity.onBackPressed();
        ShadowActivity.IntentForResult exit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(exit.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        // Back starts ExitActivity for a result, and a RESULT_OK from it finishes this screen with
        // RESULT_OK as well.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
