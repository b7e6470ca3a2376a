/*
 * Starts whatever activity the package manager names as the launcher, with native graphics so
 * views really draw. It waits for the backend's three apps and the third icon's bitmap, checks
 * that the title and buttons are shown, writes the decor view to a PNG, and samples the first
 * icon's centre pixel. A second test draws one item of the second screen's list to check that its
 * CircleImageView leaves the corners transparent.
 */
package application.master.writesmsbyvoice.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import application.master.writesmsbyvoice.com.SplashExit.Views.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/**
 * The start: the activity that the manifest's launcher intent names, online with the backend stand-in,
 * drawn to target/screenshots/start.png; and what only a real drawing shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTests {

    @Test
    public void launcherShowsPromotedAppsAndButtons() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The class is loaded by the name in the launch intent, so the test follows whichever
        // activity the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // buildActivity does not send the connectivity broadcast that start() would, so it is sent
        // here.
        connectivityChanged();
        RecyclerView grid = activity.findViewById(R.id.rvApplist);
        // Glide loads icons off the main thread, so the wait also needs the third row's logo to
        // hold its bitmap.
        idleUntil(() -> grid.getChildCount() == 3 && iconLoaded(grid, 2));

        for (int id : new int[]{R.id.txtTitle, R.id.getstarted, R.id.showmoreapp, R.id.rateasapp}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so window coordinates map straight onto its
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Writes under the buildDir system property, or under "target" relative to the working
        // directory when that property is unset.
        File png = new File(System.getProperty("buildDir", "target"), "screenshots/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Start screen saved to " + png.getAbsolutePath());

        // the first icon of the grid, as served (red.png), is on the screen
        ImageView icon = grid.getChildAt(0).findViewById(R.id.imgLogo);
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        // getLocationInWindow gives the icon's offset in the window, and half its width and height
        // lead to its centre pixel in the drawn bitmap.
        assertEquals(0xFFC62828, bitmap.getPixel(at[0] + icon.getWidth() / 2, at[1] + icon.getHeight() / 2));
    }

    /**
     * True once the row's logo view holds a BitmapDrawable; any other drawable, or none, counts as
     * not loaded.
     */
    private static boolean iconLoaded(RecyclerView grid, int index) {
        ImageView icon = grid.getChildAt(index).findViewById(R.id.imgLogo);
        return icon.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void secondScreenIconsHaveTheirCornersCutAway() {
        View item = LayoutInflater.from(context()).inflate(R.layout.second_splash_list_item, null);
        ImageView icon = item.findViewById(R.id.imgLogo);
        assertTrue(icon instanceof CircleImageView);
        icon.setImageDrawable(new ColorDrawable(Color.RED));
        // Inflated with no parent, the item is measured UNSPECIFIED to take its natural size, then
        // laid out at the origin so the icon gets a real width and height.
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        icon.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(0, 0));
        // A red centre with transparent opposite corners shows that the drawing is clipped to a
        // circle, not a square.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(icon.getWidth() - 1, icon.getHeight() - 1));
    }
}
