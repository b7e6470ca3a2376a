package application.master.writesmsbyvoice.com.SplashExit.Global;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import application.master.writesmsbyvoice.com.SplashExit.modal.AppList;

import java.util.ArrayList;

/**
 * App-wide settings and state: the backend's addresses, the promoted-app lists and links it sends,
 * the network check, the font and the preferences the splash screens share.
 */
public class Globals {
    // The backend (stubs/server/BackendServer.java on this machine).
    public static String strURL = "http://localhost:8080";
    /**
     * Built once from strURL when the class loads, so assigning strURL later leaves this
     * unchanged; the tests reset both.
     */
    public static String url_gcm = strURL + "/app_token";
    public static String APP_ID = "application.master.writesmsbyvoice.com";
    // Set from the backend's reply or the cached one; null until then.
    public static String accountLink;
    public static String privacyPolicy;
    public static ArrayList<AppList> splashAppList = new ArrayList<>();
    public static ArrayList<AppList> exitAppList = new ArrayList<>();

    private static Globals instance;
    private static Typeface font;

    /**
     * The context is not used. The single instance is created on the first call and returned from
     * then on.
     */
    public static Globals getInstance(Context context) {
        if (instance == null) {
            instance = new Globals();
        }
        return instance;
    }

    public static boolean CheckNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static Typeface setFont(Context context) {
        if (font == null) {
            // The font is loaded once and cached, so every caller gets the same Typeface object.
            font = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
        }
        return font;
    }

    public static String getPrefString(Context context, String key) {
        // A missing key gives an empty string, never null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setPrefString(Context context, String key, String value) {
        // apply() writes to disk in the background, but a read straight after already sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
