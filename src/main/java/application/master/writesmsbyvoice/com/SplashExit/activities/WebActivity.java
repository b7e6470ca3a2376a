/*
 * Opens one WebView on the address in Globals.privacyPolicy as it stands when onCreate runs. The
 * activity keeps no state of its own, so the page depends only on what the splash screens have put
 * into that field from the backend reply or its cached copy.
 */
package application.master.writesmsbyvoice.com.SplashExit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import application.master.writesmsbyvoice.com.R;
import application.master.writesmsbyvoice.com.SplashExit.Global.Globals;

/**
 * Shows the privacy policy page that the backend named.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl(Globals.privacyPolicy);
    }
}
