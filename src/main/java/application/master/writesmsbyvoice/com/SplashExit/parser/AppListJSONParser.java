/*
 * Fetches a JSON list of apps over HTTP with Volley and hands it to the calling context as AppList
 * objects. SelectAllApps builds the request URL, stores the raw reply in preferences under
 * exit_json or splash_json depending on isExit, and copies the privacy and account links into
 * Globals. SetAppListPropertiesFromJSONArray turns the reply's data array into AppList entries.
 * The context must implement AppListListener; on a network error, a parse failure or a setup
 * exception it receives null, together with the same isExit flag.
 */
package application.master.writesmsbyvoice.com.SplashExit.parser;

import android.content.Context;
import android.util.Log;

import application.master.writesmsbyvoice.com.SplashExit.Global.Globals;
import application.master.writesmsbyvoice.com.SplashExit.modal.AppList;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListJSONParser {

    AppListListener objAppListListener;

    /**
     * isExit chooses the preference key for the cached reply and is passed back unchanged, so one
     * listener can tell exit lists from splash lists.
     */
    public void SelectAllApps(final Context context, String link, final boolean isExit) {
        try {
            // A new queue is made on each call and stopped once its reply is delivered.
            final RequestQueue requestQueue = Volley.newRequestQueue(context);
            // For a link of L, the URL is Globals.strURL followed by L, a slash, and
            // Globals.APP_ID.
            String url = Globals.strURL + link + "/" + Globals.APP_ID;
            // This is a GET with an empty JSON object as the body; Volley delivers the response
            // and error callbacks on the main thread.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The one-off queue is stopped before parsing, so it ends whether the parsing
                    // below succeeds or fails.
                    requestQueue.stop();
                    try {
                        Log.e("reponse v splash", response.toString());
                        if (response != null) {
                            if (isExit) {
                                // The full reply text is written to preferences before any field
                                // is read, so it is saved even when later parsing fails.
                                Globals.setPrefString(context, "exit_json", response.toString());

                            } else {
                                Globals.setPrefString(context, "splash_json", response.toString());
                            }
                            // getString throws if privacy_link or ac_link is missing; that skips
                            // the listener call below and the catch reports null instead.
                            Globals.privacyPolicy = response.getString("privacy_link");
                            Globals.accountLink = response.getString("ac_link");
                            JSONArray jsonArray = response.getJSONArray("data");
                            if (jsonArray != null) {
                                objAppListListener = (AppListListener) context;
                                // If any entry lacks a field, the converter returns null, so the
                                // listener can get null on this path too.
                                objAppListListener.OnAppListReceived(SetAppListPropertiesFromJSONArray(jsonArray), isExit);
                            }
                        } else {
                            objAppListListener = (AppListListener) context;
                            objAppListListener.OnAppListReceived(null, isExit);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        objAppListListener = (AppListListener) context;
                        objAppListListener.OnAppListReceived(null, isExit);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    Log.e("Error", "Error: " + error.getMessage());
                    // A network or HTTP failure reaches the listener as a null list.
                    objAppListListener = (AppListListener) context;
                    objAppListListener.OnAppListReceived(null, isExit);
                }
            });
            requestQueue.add(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
            objAppListListener = (AppListListener) context;
            objAppListListener.OnAppListReceived(null, isExit);
        }
    }

    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray arrayAppList) {
        try {
            ArrayList<AppList> listAllAppList = new ArrayList<>();
            // Each element must be an object with application_name, application_link and
            // icon_link; a missing key or a non-object element stops the whole conversion.
            for (int i = 0; i < arrayAppList.length(); i++) {
                AppList objAppList = new AppList();
                objAppList.setAppName(arrayAppList.getJSONObject(i).getString("application_name"));
                objAppList.setAppUrl(arrayAppList.getJSONObject(i).getString("application_link"));
                objAppList.setAppImage(arrayAppList.getJSONObject(i).getString("icon_link"));
                listAllAppList.add(objAppList);
            }
            return listAllAppList;
        } catch (Exception e) {
            // Entries read before a failure are discarded and the result is null, while an empty
            // array yields an empty list.
            return null;
        }
    }

    /**
     * The context passed to SelectAllApps implements this; listAppList is null on any failure, and
     * isExit repeats the request's flag.
     */
    public interface AppListListener {
        void OnAppListReceived(ArrayList<AppList> listAppList, boolean isExit);
    }
}
