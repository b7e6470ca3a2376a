package application.master.writesmsbyvoice.com.Test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import application.master.writesmsbyvoice.com.R;
import application.master.writesmsbyvoice.com.tabs.SpeechToText;

/**
 * Hosts the dictation screen.
 */
public class Home_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // A retained SpeechToText is put back by the fragment manager after a configuration change.
        if (savedInstanceState == null) {
            // Adding the fragment on every create would leave a second SpeechToText in the
            // container after each recreation.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, SpeechToText.newInstance())
                    .commit();
        }
    }
}
