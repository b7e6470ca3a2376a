/*
 * Exit screen that shows other apps in a three-column grid, a rate prompt, and an exit panel with
 * yes and no choices. The app list is driven by a `NetworkChangeReceiver` registered in `onResume`
 * and removed in `onPause`; each broadcast calls `setNetworkdetail`. Online, that requests a fresh
 * list through `AppListJSONParser`, and `OnAppListReceived` caches it in `Globals.exitAppList`.
 * Offline, it falls back to the JSON stored under `"exit_json"`. Whenever no apps can be shown,
 * the exit panel slides in. Choosing yes opens a full-screen thank-you dialog with a native ad,
 * whose done button finishes with `RESULT_OK`.
 */
package application.master.writesmsbyvoice.com.SplashExit.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.master.writesmsbyvoice.com.R;
import application.master.writesmsbyvoice.com.SplashExit.Global.Globals;
import application.master.writesmsbyvoice.com.SplashExit.Receiver.NetworkChangeReceiver;
import application.master.writesmsbyvoice.com.SplashExit.adapter.ExitApplistAdapter;
import application.master.writesmsbyvoice.com.SplashExit.modal.AppList;
import application.master.writesmsbyvoice.com.SplashExit.parser.AppListJSONParser;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ExitActivity extends AppCompatActivity implements View.OnClickListener, AppListJSONParser.AppListListener {

    /**
     * Panel holding the exit question and the yes and no choices. Its starting visibility comes
     * from the layout; `onBackPressed` reveals it only from `GONE`.
     */
    private LinearLayout exit_dialog;
    private TextView txtDoYouWantToExit;
    private TextView rate_us;
    private TextView txtYes, txtNo;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;

    private Dialog thankYouDialog;
    private RecyclerView rvApplist;
    private AppListJSONParser objAppListJSONParser;
    private ExitApplistAdapter objAppListAdapter;
    private SharedPreferences preferences;
    private Dialog rateDialog;
    /**
     * Kept in a field because `onAdLoaded` reads the ad's text through this reference rather than
     * its `ad` argument; a later `showNativeAd` call would replace it.
     */
    private NativeAd nativeAd;


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void RateDialog() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!preferences.getBoolean("isRated", false)) {
            rateDialog = new Dialog(ExitActivity.this, android.R.style.Theme_Translucent);
            rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            rateDialog.getWindow().setLayout((int) (width * 0.8), (int) (height * 1.0));
            rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            rateDialog.setContentView(R.layout.rate_dialog);
            FrameLayout fl_main = rateDialog.findViewById(R.id.fl_main);
            TextView tv_ratenow = rateDialog.findViewById(R.id.tv_ratenow);

            tv_ratenow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The flag is saved before opening the store, so the prompt stays hidden even
                    // if no store app handles the link.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isRated", true);
                    editor.apply();
                    gotoStore("market://details?id=" + getPackageName());
                    rateDialog.cancel();
                }
            });


            rateDialog.show();
        }
    }


    /**
     * Looks up the views and routes taps on rate, yes and no to `onClick`. It must run before
     * `setNetworkdetail` or `onBackPressed`, since both use `exit_dialog` and `rvApplist`.
     */
    private void bindView() {
        rvApplist = (RecyclerView) findViewById(R.id.rvApplist);
        rvApplist.setHasFixedSize(true);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        rvApplist.setLayoutManager(mLayoutManager);

        exit_dialog = (LinearLayout) findViewById(R.id.exit_dialog);
        exit_dialog.setSelected(true);
        txtDoYouWantToExit = (TextView) findViewById(R.id.txtDoYouWantToExit);
        txtDoYouWantToExit.setTypeface(Globals.setFont(this));
        rate_us = (TextView) findViewById(R.id.rate_us);
        rate_us.setTypeface(Globals.setFont(this));
        rate_us.setOnClickListener(this);
        txtYes = (TextView) findViewById(R.id.txtYes);
        txtYes.setOnClickListener(this);

        txtYes.setTypeface(Globals.setFont(this));
        txtNo = (TextView) findViewById(R.id.txtNo);
        txtNo.setOnClickListener(this);
        txtNo.setTypeface(Globals.setFont(this));
    }


    private void requestAppList(boolean isExitAppList) {
        // The flag picks the exit or splash path and is passed along with this activity as the
        // listener. `OnAppListReceived` acts only when the flag comes back true.
        objAppListJSONParser.SelectAllApps(this, isExitAppList ? "/app_link/apk_master_exit/" : "/app_link/apk_master_splash/", isExitAppList);
    }

    private void setRecyclerView(ArrayList<AppList> objAppLists) {
        // An empty list slides the exit panel in. The adapter is still replaced, so the grid ends
        // up empty; a null list would throw here.
        if (objAppLists.size() <= 0) {
            exit_dialog.setVisibility(View.VISIBLE);
            exit_dialog.setAnimation(AnimationUtils.loadAnimation(ExitActivity.this, R.anim.anim_left_slide));
        }
        objAppListAdapter = new ExitApplistAdapter(this, objAppLists);
        rvApplist.setAdapter(objAppListAdapter);
    }

    private void setUpThankYouDialog() {
        thankYouDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        thankYouDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Back is consumed by the key listener below and outside taps are off, so the done text is
        // the way out of this dialog.
        thankYouDialog.setCancelable(true);
        thankYouDialog.setCanceledOnTouchOutside(false);
        thankYouDialog.getWindow().setLayout((int) (width * 1.0), (int) (height * 1.0));
        thankYouDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        thankYouDialog.setContentView(R.layout.layout_thanks);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        String redTitle = "Please press done to close.";
        SpannableString redSpannable = new SpannableString(redTitle);
        redSpannable.setSpan(new ForegroundColorSpan(Color.RED), 13, 17, 0);
        builder.append(redSpannable);
        TextView tvExit = (TextView) thankYouDialog.findViewById(R.id.tvExit);
        tvExit.setTypeface(Globals.setFont(this));

        // Done closes the dialog and finishes with `RESULT_OK`; this is the only place in the
        // screen that sets a result.
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                thankYouDialog.dismiss();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        LinearLayout adLayout = (LinearLayout) thankYouDialog.findViewById(R.id.native_ad_container);
        // The ad starts loading while the dialog is built in `onCreate`, well before the user taps
        // yes, so it may already be filled when the dialog appears.
        showNativeAd(ExitActivity.this, adLayout);


        // Every back key event, down or up, returns true and is swallowed; other keys return false
        // and keep their default handling.
        thankYouDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:

                        return true;
                }

                return false;
            }
        });
    }


    /**
     * Offline fallback that rebuilds the grid from the JSON string stored under `"exit_json"`. The
     * optional links overwrite the global values only when they are non-empty. An empty `"data"`
     * array leaves the screen unchanged, and a missing one throws a `JSONException`, which is
     * printed. With no stored string at all, the exit panel is shown.
     */
    private void showMoreApps() {

        String msg = Globals.getPrefString(this, "exit_json");
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                // `optString` returns an empty string for a missing key, so the `isEmpty` test is
                // what decides whether the global link is replaced.
                if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                    Globals.accountLink = jsonObject.optString("ac_link");
                }
                if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                    Globals.privacyPolicy = jsonObject.optString("privacy_link");
                }
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    ArrayList<AppList> objAppLists = objAppListJSONParser.SetAppListPropertiesFromJSONArray(jsonArray);

                    setRecyclerView(objAppLists);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            exit_dialog.setVisibility(View.VISIBLE);
            exit_dialog.setAnimation(AnimationUtils.loadAnimation(ExitActivity.this, R.anim.anim_left_slide));
        }
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> objAppLists, boolean isExitAppList) {
        // Splash-path results are ignored here. A null exit list becomes an empty one, so
        // `setRecyclerView` shows the exit panel instead of throwing.
        if (isExitAppList) {
            if (objAppLists == null)
                objAppLists = new ArrayList<AppList>();

            Globals.exitAppList = objAppLists;
            setRecyclerView(Globals.exitAppList);
        }
    }

    /**
     * Opens the given URI with `ACTION_VIEW`; when no app can handle it, a toast is shown instead
     * of crashing.
     */
    public void gotoStore(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(this,
                    "You don't have Google Play installed", Toast.LENGTH_LONG)
                    .show();

        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this screen; it only reveals a `GONE` exit panel, and does nothing
        // while the panel is visible or `INVISIBLE`.
        if (exit_dialog.getVisibility() == View.GONE) {
            exit_dialog.setVisibility(View.VISIBLE);
            exit_dialog.setAnimation(AnimationUtils.loadAnimation(ExitActivity.this, R.anim.anim_left_slide));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_us:
                // Same store link as the rate dialog, but this path does not set `"isRated"` and
                // shows a different toast text on failure.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    Toast.makeText(ExitActivity.this, "Network Not Available", Toast.LENGTH_LONG).show();

                }
                break;
            case R.id.txtNo:
                // No finishes without setting a result, unlike the thank-you dialog's done button.
                finish();
                break;

            case R.id.txtYes:
                // Yes only shows the thank-you dialog built in `onCreate`; the activity finishes
                // from that dialog's done button.
                thankYouDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before `setContentView`, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exit);
        // The parser is created before `onResume` registers the receiver, because
        // `setNetworkdetail` may use it as soon as a broadcast arrives.
        objAppListJSONParser = new AppListJSONParser();
        bindView();
        setUpThankYouDialog();
        android.os.Handler handler = new android.os.Handler();
        // The rate prompt is delayed by one second after creation, and skipped if the screen is
        // closing by then.
        handler.postDelayed(() -> {
            if (!isFinishing()) RateDialog();
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration in `onResume`; each resume registers a new receiver, and each
        // pause unregisters the current one.
        unregisterReceiver(mNetworkBroadcastReceiver);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver holds this activity so its `onReceive` can call back into
        // `setNetworkdetail`.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Four cases. Online with a cached list, that list is shown at once and then refreshed. Online
     * with nothing cached, a fresh list is only requested. Offline with a cached list, the stored
     * JSON is re-parsed rather than the in-memory list being used. Offline with nothing cached,
     * the exit panel slides in.
     */
    public void setNetworkdetail() {
        if (Globals.CheckNet(this)) {
            if (Globals.exitAppList.size() > 0) {
                setRecyclerView(Globals.exitAppList);
            }
            requestAppList(true);
        } else if (Globals.exitAppList.size() > 0) {
            showMoreApps();
        } else {
            exit_dialog.setVisibility(View.VISIBLE);
            exit_dialog.setAnimation(AnimationUtils.loadAnimation(ExitActivity.this, R.anim.anim_left_slide));
        }
    }

    /**
     * Loads a native ad using the placement id from the `fb_native` string and fills the container
     * only once it loads. A load error is just logged, so the container keeps its layout
     * visibility.
     */
    public void showNativeAd(final Context context, final LinearLayout container) {
        // A native ad must always be loaded before it can be displayed
        nativeAd = new NativeAd(context, getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(final Ad ad) {
                container.setVisibility(View.VISIBLE);
                // The ad view is inflated without attaching and added only after the old children
                // are removed, so repeated loads replace the ad rather than stacking copies.
                final LinearLayout adView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ad_unit_fb_second_splash, container, false);
                if (container != null) {
                    container.removeAllViews();
                }
                // Inflate the native ad into the container
                container.addView(adView);
                AdIconView nativeIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeTitle = adView.findViewById(R.id.native_ad_title);
                TextView txt_ad = (TextView) adView.findViewById(R.id.sponsored_label);
                MediaView nativeMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeBody = adView.findViewById(R.id.native_ad_body);
                Button nativeCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                // Set the Text.
                nativeTitle.setText(nativeAd.getAdvertiserName());
                nativeSocialContext.setText(nativeAd.getAdSocialContext());
                nativeBody.setText(nativeAd.getAdBodyText());
                nativeCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeCallToAction.setText(nativeAd.getAdCallToAction());
                txt_ad.setText(nativeAd.getSponsoredTranslation());

                // Create an AdChoicesView
                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                // The AdChoices icon goes into its own container inside the inflated ad view.
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);
                // Register the Title and CTA button to listen for clicks.
                // Only the title and the call-to-action button respond to clicks, along with the
                // media and icon views passed in here.
                nativeAd.registerViewForInteraction(
                        adView,
                        nativeMedia,
                        nativeIcon,
                        Arrays.asList(nativeTitle, nativeCallToAction));

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }
}
