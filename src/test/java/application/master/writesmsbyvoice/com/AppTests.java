package application.master.writesmsbyvoice.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.BackendServer;

/**
 * What the tests share: the phone's network, waiting for other threads and, for the screens that extend
 * this, the backend stand-in started before each test.
 */
public abstract class AppTests {
    protected BackendServer backend;

    @Before
    public void startBackend() throws IOException {
        // Port 0 lets the system pick a free port, so the address is only known from url() after
        // the server starts.
        backend = new BackendServer(0);
        Globals.strURL = backend.url();
        // url_gcm was built from the old strURL at class load, so it has to be set on its own.
        Globals.url_gcm = backend.url() + "/app_token";
        // Static fields outlive a test in the same process. Clearing them keeps one test's backend
        // reply out of the next test.
        Globals.accountLink = null;
        Globals.privacyPolicy = null;
        Globals.splashAppList = new ArrayList<>();
        Globals.exitAppList = new ArrayList<>();
    }

    @After
    public void stopBackend() {
        backend.close();
        // Glide keeps its state in a singleton across tests unless it is torn down.
        Glide.tearDown();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A screen as the phone starts it, with the connectivity broadcast it then gets. */
    static <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Sent after setup so the receiver registered during setup gets the broadcast.
        connectivityChanged();
        return activity;
    }

    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** What a phone does when a receiver for it registers, and on every change. */
    static void connectivityChanged() {
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Draining the looper makes the receiver run before the call returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: Volley, Glide and AsyncTask answer from their own threads. */
    static void idleUntil(BooleanSupplier condition) {
        // Fails after 15 s instead of hanging the run.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within 15 s");
            }
            try {
                // The sleep gives the background threads time to post their results before the
                // looper is drained again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
