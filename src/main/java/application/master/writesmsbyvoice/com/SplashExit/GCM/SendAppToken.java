/*
 * Registers a device token with a server on a background thread. It posts a form with the app id
 * and the first task argument, as `device_token`, to `Globals.url_gcm`. It then reads the whole
 * response body as text and parses it as JSON. Only a `"status"` value of true sets the boolean
 * preference `"token"`, through the context given to the constructor. An error while sending
 * returns at once, and an error while reading or parsing leaves that preference as it was.
 */
package application.master.writesmsbyvoice.com.SplashExit.GCM;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import application.master.writesmsbyvoice.com.SplashExit.Global.Globals;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SendAppToken extends AsyncTask<String, Void, Void> {
    InputStream inputStream;
    JSONObject jsonResult;
    int statusCode;
    Context context;

    public SendAppToken(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {

        // The token value itself is not written to the log
        Log.i("Token", "sending device token");

        HttpClient httpClient = new DefaultHttpClient();

        HttpPost httpPost = new HttpPost(Globals.url_gcm);
        HttpResponse httpResponse;

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();

            nameValuePairs.add(new BasicNameValuePair("app_id", Globals.APP_ID));
            // The task needs at least one argument; with none, `params[0]` throws, which the catch
            // below logs before returning.
            nameValuePairs.add(new BasicNameValuePair("device_token", params[0]));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            httpResponse = httpClient.execute(httpPost);
            // The status code is stored on the task, but the body below is read and parsed
            // whatever code came back.
            statusCode = httpResponse.getStatusLine().getStatusCode();
        } catch (Exception e) {
            Log.e("Fail bg1", e.toString());
            return null;
        }



        try {
            inputStream = httpResponse.getEntity().getContent();

            // The body is decoded as ISO-8859-1 with an 8-character buffer. Lines are appended
            // with no separator, so the JSON must parse with its line breaks removed.
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream, "iso-8859-1"), 8);

            StringBuilder stringBuilder = new StringBuilder();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                System.out.println(stringBuilder);
            }
            inputStream.close();

            jsonResult = new JSONObject(stringBuilder.toString());
            Log.e("token: ", " " + jsonResult);
            if(jsonResult!=null) {
                // `getBoolean` throws if `"status"` is missing or not a boolean; that lands in the
                // catch and leaves the preference unset.
                boolean status = jsonResult.getBoolean("status");
                if (status == true) {
                    Globals.setPrefBoolean(context, "token", true);

                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
    }
}
