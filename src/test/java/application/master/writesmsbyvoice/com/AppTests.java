package application.master.writesmsbyvoice.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import application.master.writesmsbyvoice.com.SplashExit.Global.Globals;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.BackendServer;

/** What the tests share: the backend stand-in, the phone's network and waiting for other threads. */
final class AppTests {
    private AppTests() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the backend stand-in on a free port and points the app at it; clears what a run keeps in Globals. */
    static BackendServer startBackend() throws IOException {
        BackendServer backend = new BackendServer(0);
        Globals.strURL = backend.url();
        Globals.url_gcm = backend.url() + "/app_token";
        Globals.accountLink = null;
        Globals.privacyPolicy = null;
        Globals.splashAppList = new ArrayList<>();
        Globals.exitAppList = new ArrayList<>();
        return backend;
    }

    static void stop(BackendServer backend) {
        backend.close();
        Glide.tearDown();
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** What a phone does when a receiver for it registers, and on every change. */
    static void connectivityChanged() {
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: Volley, Glide and AsyncTask answer from their own threads. */
    static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within 15 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
