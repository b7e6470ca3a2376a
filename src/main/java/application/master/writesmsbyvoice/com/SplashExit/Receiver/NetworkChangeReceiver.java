/*
 * Passes each received broadcast on to the screen the receiver was built with, by calling that
 * screen's `setNetworkdetail()`. The intent and the context handed to `onReceive` are not read. A
 * receiver made with the no-argument constructor holds no screen and does nothing.
 */
package application.master.writesmsbyvoice.com.SplashExit.Receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.WakefulBroadcastReceiver;

import application.master.writesmsbyvoice.com.SplashExit.activities.ExitActivity;
import application.master.writesmsbyvoice.com.SplashExit.activities.FirstSplashActivity;
import application.master.writesmsbyvoice.com.SplashExit.activities.SecondSplashActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {
    Context context;

    public NetworkChangeReceiver() {
    }

    public NetworkChangeReceiver(Context context) {
        this.context = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceive(Context context, Intent intent) {
        // This tests the stored field, not the `onReceive` parameter; a null field fails every
        // `instanceof`, so nothing is called.
        if (this.context instanceof FirstSplashActivity) {
            ((FirstSplashActivity) this.context).setNetworkdetail();
        } else if (this.context instanceof SecondSplashActivity) {
            ((SecondSplashActivity) this.context).setNetworkdetail();
        } else if (this.context instanceof ExitActivity) {
            ((ExitActivity) this.context).setNetworkdetail();
        }

    }

}
