/*
 * Shows the second full-screen splash: start, more apps, rate, share and privacy buttons, a single
 * horizontal row of promoted apps in shuffled order, and a Facebook native ad. Like
 * FirstSplashActivity it fills the row from Globals, from a list request answered through
 * OnAppListReceived, or offline from JSON cached under "splash_json". Back opens ExitActivity for
 * a result; when that returns RESULT_OK this activity hands RESULT_OK to its caller and finishes,
 * which also makes FirstSplashActivity finish.
 */
package application.master.writesmsbyvoice.com.SplashExit.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.master.writesmsbyvoice.com.R;
import application.master.writesmsbyvoice.com.SplashExit.Global.Globals;
import application.master.writesmsbyvoice.com.SplashExit.Receiver.NetworkChangeReceiver;
import application.master.writesmsbyvoice.com.SplashExit.adapter.SecondApplistAdapter;
import application.master.writesmsbyvoice.com.SplashExit.modal.AppList;
import application.master.writesmsbyvoice.com.SplashExit.parser.AppListJSONParser;
import application.master.writesmsbyvoice.com.Test.Home_Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondSplashActivity extends AppCompatActivity implements View.OnClickListener, AppListJSONParser.AppListListener {
    private LinearLayout ll_Privacy, ll_More, ll_Rate, ll_Start, ll_Creation;
    private LinearLayout ll_Share;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    /**
     * Request code for ExitActivity, matched in onActivityResult.
     */
    private static final int REQ_LAST = 3;
    private static final int RE_GALLERY = 1;
    /**
     * Back never closes this screen directly; it opens ExitActivity, and closing depends on the
     * result that comes back.
     */
    @Override
    public void onBackPressed() {

        startActivityForResult(new Intent(SecondSplashActivity.this, ExitActivity.class),REQ_LAST);

    }

    private LinearLayout nativeAdContainer;
    RecyclerView.LayoutManager layoutManager;
    private Globals pref;
    private FrameLayout ll_ad;
    private ImageView iv_ad;
    private TextView tv_appName;
    RecyclerView rvSplashApps;
    private SecondApplistAdapter objAppListAdapter;
    private NativeAd nativeAd;
    private AppListJSONParser objAppListJSONParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_second_splash);
        objAppListJSONParser = new AppListJSONParser();
        pref = Globals.getInstance(this);
        ll_Start = (LinearLayout) findViewById(R.id.ll_Start);
        ll_Start.setOnClickListener(this);
        ll_Creation = (LinearLayout) findViewById(R.id.ll_Creation);
        ll_Creation.setOnClickListener(this);
        ll_More = (LinearLayout) findViewById(R.id.ll_More);
        ll_More.setOnClickListener(this);
        ll_Rate = (LinearLayout) findViewById(R.id.ll_Rate);
        ll_Rate.setOnClickListener(this);
        ll_Privacy = (LinearLayout) findViewById(R.id.ll_Privacy);
        ll_Privacy.setOnClickListener(this);

        ll_Share = (LinearLayout) findViewById(R.id.ll_Share);
        ll_Share.setOnClickListener(this);
        // Finds and configures rvSplashApps; this has to run before setRecyclerView, which uses
        // that field.
        setRecyclerViewLayout();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id. More and privacy first check for a connection and
        // show a toast without one; rate and share do not.
        switch (v.getId()) {
            case R.id.ll_Start:
                // This activity is not finished, so it stays in the back stack under
                // Home_Activity.
                Intent startintent = new Intent(SecondSplashActivity.this, Home_Activity.class);
                startActivity(startintent);
                break;
            case R.id.ll_More:
                if (Globals.CheckNet(SecondSplashActivity.this)) {
                    moreapp();
                } else {
                    Toast.makeText(SecondSplashActivity.this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_Rate:

                gotoStore();
                break;
            case R.id.ll_Creation:
                break;
            case R.id.ll_Share:
                share();
                break;
            case R.id.ll_Privacy:
                if (Globals.CheckNet(SecondSplashActivity.this)) {

                    // Only checks that a privacy link has been set; a missing link gets the same
                    // toast as a missing connection.
                    if (Globals.privacyPolicy != null) {
                        Intent intent = new Intent(SecondSplashActivity.this, WebActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }

                break;

        }

    }

    private Uri imageUri;
    private Uri urishare;

    /**
     * Writes the R.mipmap.banner bitmap as PNG to image.png in the external cache, overwriting any
     * earlier copy, then offers it with a Play Store link to this package through a chooser. PNG
     * is lossless, so the quality value 100 has no effect.
     */
    private void share() {
        Bitmap bmImg = BitmapFactory.decodeResource(getResources(), R.mipmap.banner);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // getExternalCacheDir can return null when external storage is unavailable, and f then
        // resolves to "null/image.png". A write failure is reported and nothing is shared.
        File fExt = this.getExternalCacheDir();
        File f = new File(fExt + "/image.png");

        try {
            FileOutputStream outStream = new FileOutputStream(f);
            bmImg.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
        } catch (Exception e) {
            Toast.makeText(SecondSplashActivity.this, "Unable to share the image", Toast.LENGTH_SHORT).show();
            return;
        }

        String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
        share.putExtra(Intent.EXTRA_TEXT, shareBody);
        // From API 23 the file goes out through FileProvider under the package name plus
        // ".provider"; getUriForFile throws IllegalArgumentException unless a provider with that
        // authority covers the cache path. Older versions pass a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String authority = getPackageName() + ".provider";
            urishare = FileProvider.getUriForFile(SecondSplashActivity.this, authority, f);
        } else {
            urishare = Uri.fromFile(f);
        }

        share.putExtra(Intent.EXTRA_STREAM, urishare);
        startActivity(Intent.createChooser(share, "Share Image using"));
    }

    /**
     * false marks the response as the splash list in OnAppListReceived; requestAppListExit passes
     * true for the exit list.
     */
    private void requestAppList() {
        objAppListJSONParser.SelectAllApps(SecondSplashActivity.this, "/app_link/apk_master_splash/", false);
    }

    private void requestAppListExit() {
        objAppListJSONParser.SelectAllApps(SecondSplashActivity.this, "/app_link/apk_master_exit/", true);
    }

    /**
     * Shuffles the given list in place before showing it. When passed Globals.splashAppList, the
     * shared global list itself is reordered, so each redraw shows a new order and any other
     * reader of that list sees it too.
     */
    private void setRecyclerView(ArrayList<AppList> appListArrayList) {
        Collections.shuffle(appListArrayList);
        rvSplashApps.setVisibility(View.VISIBLE);
        objAppListAdapter = new SecondApplistAdapter(SecondSplashActivity.this, appListArrayList);
        rvSplashApps.setAdapter(objAppListAdapter);
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> appListArrayList, boolean isFromExtit) {
        if (!isFromExtit) {
            if (appListArrayList != null) {
                Globals.splashAppList = appListArrayList;
            } else {
                Globals.splashAppList = new ArrayList<>();
            }
            setRecyclerView(Globals.splashAppList);
        } else {
            if (appListArrayList != null) {
                Globals.exitAppList = appListArrayList;
            } else {
                Globals.exitAppList = new ArrayList<>();
            }
        }
    }

    /**
     * Opens the market: page for this package; with no app for that scheme,
     * ActivityNotFoundException is caught and a toast is shown.
     */
    public void gotoStore() {

        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(SecondSplashActivity.this,
                    "Please Check Internet Connenction",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens Globals.accountLink with ACTION_VIEW. A null or empty link shows the connection toast,
     * as does any exception from parsing or starting the intent, such as no app to handle it.
     */
    private void moreapp() {
        try {
            if (Globals.accountLink != null) {
                if (!Globals.accountLink.equals("")) {
                    Uri more = Uri.parse(Globals.accountLink);
                    Intent goToMor = new Intent(Intent.ACTION_VIEW, more);
                    startActivity(goToMor);
                } else {
                    Toast.makeText(SecondSplashActivity.this,
                            "Please Check Internet Connenction",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(SecondSplashActivity.this,
                        "Please Check Internet Connenction",
                        Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Toast.makeText(SecondSplashActivity.this,
                    "Please Check Internet Connenction",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void setRecyclerViewLayout() {
        rvSplashApps = (RecyclerView) findViewById(R.id.rv_splash_apps);
        rvSplashApps.setHasFixedSize(true);
        // A span count of 1 with HORIZONTAL orientation gives a single row that scrolls sideways.
        layoutManager = new GridLayoutManager(SecondSplashActivity.this, 1, GridLayoutManager.HORIZONTAL, false);
        rvSplashApps.setLayoutManager(layoutManager);
    }

    /**
     * Starts an asynchronous load with the placement id from R.string.fb_native and keeps the ad
     * in the nativeAd field. On success the listener makes container visible, replaces its
     * contents with ad_unit_fb_second_splash, fills advertiser name, social context, body, call to
     * action and sponsored label, adds the AdChoices view, and registers only the title and
     * call-to-action button for clicks. On error it only logs, so container keeps its earlier
     * contents and visibility.
     */
    public void showNativeAd(final Context context, final LinearLayout container) {
        // Each load's callback reads its own ad, not a newer one that a later call has started.
        final NativeAd nativeAd = new NativeAd(context, getString(R.string.fb_native));
        this.nativeAd = nativeAd;
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("hr", "onLoad:n ");
                container.setVisibility(View.VISIBLE);
                LinearLayout adView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ad_unit_fb_second_splash, container, false);
                if (container != null)
                    container.removeAllViews();
                container.addView(adView);

                // Create native UI using the ad metadata.
                AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                TextView sponsoredLabel = (TextView) adView.findViewById(R.id.sponsored_label);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                // Setting the Text.
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad
                // has no call to action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, Arrays.asList(new View[]{nativeAdTitle, nativeAdCallToAction}));
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.i("hr", "onError:n " + error.getErrorCode() + " " + error.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

        });
        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Unregisters the receiver that onResume registered; the two are paired for each time the
     * screen is in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkBroadcastReceiver);

    }

    @Override
    protected void onResume() {
        super.onResume();
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Looks up the ad container on every call. Online: requests the splash list, starts a new
     * native ad load, requests the exit list only while Globals.exitAppList is empty, and draws
     * Globals.splashAppList if it has entries or else requests it once more. Offline: draws the
     * cached JSON through showMoreApps. Both Globals lists must be non-null here, since size() is
     * called on them.
     */
    public void setNetworkdetail() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        if (Globals.CheckNet(this)) {
            requestAppList();
            showNativeAd(this, nativeAdContainer);
            if (Globals.exitAppList.size() <= 0) {
                requestAppListExit();
            }
            if (Globals.splashAppList.size() > 0) {
                setRecyclerView(Globals.splashAppList);
            } else {
                requestAppList();
            }
        } else {

            showMoreApps();
        }
    }

    /**
     * Offline fallback from the JSON under "splash_json". Unlike FirstSplashActivity it does not
     * read "status": non-empty "ac_link" and "privacy_link" overwrite the global links, then a
     * non-empty "data" array is parsed and shown shuffled. A missing "data" key throws
     * JSONException, caught and printed, after the links are already set.
     */
    private void showMoreApps() {

        String strJSON = Globals.getPrefString(SecondSplashActivity.this, "splash_json");
        if (!TextUtils.isEmpty(strJSON)) {
            try {

                JSONObject jsonObject = new JSONObject(strJSON);
                if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                    Globals.accountLink = jsonObject.optString("ac_link");
                }


                if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                    Globals.privacyPolicy = jsonObject.optString("privacy_link");
                }
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    ArrayList<AppList> appListes = objAppListJSONParser.SetAppListPropertiesFromJSONArray(jsonArray);
                    setRecyclerView(appListes);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Acts only on ExitActivity returning RESULT_OK: this activity then returns RESULT_OK itself
     * and finishes. When FirstSplashActivity started it with 1020, that result finishes
     * FirstSplashActivity as well, so the whole splash stack closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode==RESULT_OK && requestCode==REQ_LAST){
            setResult(RESULT_OK);
            finish();
        }
    }
}
