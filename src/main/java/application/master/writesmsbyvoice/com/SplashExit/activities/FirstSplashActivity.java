/*
 * Runs the first full-screen splash: it loads an AdMob interstitial, starts SendAppToken once
 * (tracked by the "gm" preference), asks for storage and audio permissions on Android M and later,
 * and shows a three-column grid of promoted apps. setNetworkdetail fills the grid from Globals,
 * from a SelectAllApps request answered through OnAppListReceived, or, with no connection, from
 * JSON cached under "splash_json". The splash and exit lists are kept in Globals so other screens
 * read the same data. Tapping the start image opens SecondSplashActivity for a result, and this
 * activity finishes once that returns RESULT_OK.
 */
package application.master.writesmsbyvoice.com.SplashExit.activities;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import application.master.writesmsbyvoice.com.R;
import application.master.writesmsbyvoice.com.SplashExit.GCM.SendAppToken;
import application.master.writesmsbyvoice.com.SplashExit.Global.Globals;
import application.master.writesmsbyvoice.com.SplashExit.Receiver.NetworkChangeReceiver;
import application.master.writesmsbyvoice.com.SplashExit.adapter.FirstApplistAdapter;
import application.master.writesmsbyvoice.com.SplashExit.modal.AppList;
import application.master.writesmsbyvoice.com.SplashExit.parser.AppListJSONParser;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class FirstSplashActivity extends AppCompatActivity implements AppListJSONParser.AppListListener {
    private RecyclerView rvApplist;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    private FirstApplistAdapter objAppListAdapter;
    private AppListJSONParser objAppListJSONParser;
    private TextView txtTitle;
    private ImageView getstarted;
    private TextView tv_accountName;
    private static final int REQ_CODE_PERMISSOINS = 111;
    static SharedPreferences.Editor editor;
    static SharedPreferences prefs;
    /**
     * Only read, in setStoreToken; nothing in this class assigns it, so it holds 0 there.
     */
    private int launchCount;
    private InterstitialAd mInterstitialAd;
    /**
     * Last value read from the "gm" preference: empty before the first run, "0" while the token is
     * still to be sent, "1" after it was started.
     */
    String tokenState;
    private ImageView showmoreapp;
    private ImageView rateasapp;

    /**
     * Empty override: back does nothing here, so this screen closes only by the permission check
     * failing or by onActivityResult.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_first_splash);
        initAdmobInterstitial(this);
        loadAdmobInterstitial();

        objAppListJSONParser = new AppListJSONParser();
        setStoreToken(getResources().getString(R.string.app_name));
        bindview();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkMultiplePermissions();
        }
    }

    private void bindview() {
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Globals.setFont(this));
        rvApplist = (RecyclerView) findViewById(R.id.rvApplist);
        getstarted = (ImageView) findViewById(R.id.getstarted);
        showmoreapp = (ImageView) findViewById(R.id.showmoreapp);
        rateasapp = (ImageView) findViewById(R.id.rateasapp);
        getstarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The second splash starts for a result under 1020, which onActivityResult checks.
                // The interstitial is then shown only if a load has finished; otherwise the tap
                // just opens the next screen.
                startActivityForResult(new Intent(FirstSplashActivity.this, SecondSplashActivity.class), 1020);
                showAdmobIntrestitial();
            }
        });
        showmoreapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Globals.accountLink is set from list data or the cached JSON; any exception from
                // building or starting the intent ends in the toast.
                try {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(Globals.accountLink));
                    startActivity(viewIntent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Network Not Available", Toast.LENGTH_SHORT).show();
                }


            }
        });
        rateasapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: scheme needs a store app; without one, startActivity throws
                // ActivityNotFoundException and the toast is shown instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(FirstSplashActivity.this, "Network Not Available",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        setRecyclerviewLayout();
    }

    /**
     * Adds the permission to permissionsList when it is not granted. Returns false only when it is
     * missing and shouldShowRequestPermissionRationale is false, meaning it was never asked for or
     * the user chose not to be asked again; returns true when it is granted or below API 23.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    /**
     * Collects whichever of read storage, write storage and record audio are missing and asks for
     * them together under REQ_CODE_PERMISSOINS. For example, with only RECORD_AUDIO missing the
     * request array holds that single entry; with all three granted nothing is requested and no
     * result callback follows.
     */
    private void checkMultiplePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsNeeded = new ArrayList<String>();
            final List<String> permissionsList = new ArrayList<String>();
            if (!addPermission(permissionsList, READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");
            if (!addPermission(permissionsList, WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Write Storage");
            if (!addPermission(permissionsList, RECORD_AUDIO))
                permissionsNeeded.add("Write Storage");

            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQ_CODE_PERMISSOINS);
                return;
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQ_CODE_PERMISSOINS) {
            // Seeds all three as granted so a permission left out of the request, because it was
            // already held, still passes; the loop then overwrites each requested one with its
            // real result. Example: requesting only RECORD_AUDIO and being denied leaves both
            // storage entries granted and RECORD_AUDIO denied, which leads to the toast and
            // finish.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }

            if ((perms.get(READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    || (perms.get(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    || (perms.get(RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(getApplicationContext(),
                            "My App cannot run without Storage Permissions.\n" +
                                    "Relaunch My App or allow permissions in Applications Settings",
                            Toast.LENGTH_LONG
                    ).show();
                    finish();
                    return;
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Creates the interstitial with the unit id from R.string.admob_interstitial. Only onAdClosed
     * adds behaviour: it starts a new load, because a shown interstitial cannot be shown again, so
     * the next tap can have a fresh ad.
     */
    private void initAdmobInterstitial(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAdmobInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    private void loadAdmobInterstitial() {
        if (mInterstitialAd != null)
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The path selects the splash list; the false flag comes back in OnAppListReceived so the
     * result is stored as the splash list, while requestAppListExit passes true for the exit list.
     */
    private void requestAppList() {
        objAppListJSONParser.SelectAllApps(FirstSplashActivity.this, "/app_link/apk_master_splash/", false);
    }

    private void requestAppListExit() {
        objAppListJSONParser.SelectAllApps(FirstSplashActivity.this, "/app_link/apk_master_exit/", true);
    }

    private void setRecyclerView(ArrayList<AppList> appListArrayList) {
        rvApplist.setVisibility(View.VISIBLE);
        objAppListAdapter = new FirstApplistAdapter(FirstSplashActivity.this, appListArrayList);
        rvApplist.setAdapter(objAppListAdapter);
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> appListArrayList, boolean isFromExtit) {
        if (!isFromExtit) {
            if (appListArrayList != null && appListArrayList.size() > 0) {
                Globals.splashAppList = appListArrayList;
                setRecyclerView(Globals.splashAppList);
            } else {
                Globals.splashAppList = new ArrayList<>();
                setRecyclerView(Globals.splashAppList);
            }
        } else {

            if (appListArrayList != null && appListArrayList.size() > 0) {
                Globals.exitAppList = appListArrayList;
            } else {
                Globals.exitAppList = new ArrayList<>();
            }
        }
    }

    private void setRecyclerviewLayout() {
        rvApplist.setHasFixedSize(true);
        // Three columns that scroll vertically; setHasFixedSize tells RecyclerView that item
        // changes do not alter its own size.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(FirstSplashActivity.this, 3, GridLayoutManager.VERTICAL, false);
        rvApplist.setLayoutManager(layoutManager);
    }

    /**
     * Paired with onResume: each receiver registered there is unregistered here, so there is one
     * registration per time the screen is in front.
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
     * With a connection, requests the splash list, requests the exit list only while
     * Globals.exitAppList is empty, and draws Globals.splashAppList if it has entries, otherwise
     * requests it again; responses redraw through OnAppListReceived. Without one, falls back to
     * showMoreApps. Both Globals lists must be non-null here, since size() is called on them.
     */
    public void setNetworkdetail() {
        if (Globals.CheckNet(this)) {
            requestAppList();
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
     * Treats "gm" as a send-once flag. First run: empty becomes "0". While "0" and online,
     * SendAppToken starts with s and "gm" becomes "1", so later launches skip it. Offline on the
     * first run leaves "0", and the next launch with a connection tries again; an exception from
     * starting the task also leaves "0".
     */
    private void setStoreToken(String s) {
        {
            prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            tokenState = prefs.getString("gm", "");
            if (launchCount == 0 && tokenState.equals("")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("gm", "0");
                editor.commit();
                tokenState = prefs.getString("gm", "");
            }

            if (Globals.CheckNet(FirstSplashActivity.this)) {

                try {
                    if (tokenState.equals("0")) {
                        // Sent only once; "gm" = "1" marks it as done
                        new SendAppToken(getApplicationContext()).execute(s);
                        editor = prefs.edit();
                        editor.putString("gm", "1");
                        editor.commit();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private void showAdmobIntrestitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded())
            mInterstitialAd.show();
    }

    /**
     * Offline fallback reading the last JSON stored under "splash_json". It acts only when
     * "status" is true: non-empty "ac_link" and "privacy_link" overwrite the global links, and a
     * non-empty "data" array is parsed and shown. A missing "status" or "data" key throws
     * JSONException, which is caught and printed; links set before the failure stay set.
     */
    private void showMoreApps() {

        String strJSON = Globals.getPrefString(FirstSplashActivity.this, "splash_json");
        if (!TextUtils.isEmpty(strJSON)) {
            try {
                JSONObject jsonObject = new JSONObject(strJSON);
                if (jsonObject.getBoolean("status")) {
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

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finishes when the screen started with 1020 or 1023 returns RESULT_OK. SecondSplashActivity
     * returns RESULT_OK when its exit screen does, so leaving from there closes this splash too
     * instead of returning to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode==1020 && resultCode==RESULT_OK)||(requestCode==1023 && resultCode==RESULT_OK)){
            finish();
        }
    }
}
