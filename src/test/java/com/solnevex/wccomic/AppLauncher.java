/*
 * Starts the app in Robolectric and follows each activity it starts, building the next one from
 * its intent, until MainActivity is up. It then advances the main looper until the first tab's
 * list holds a comic (and, when the is_adult pref is set, the banner shows). Finally it prints the
 * visible view tree and any showing dialog and draws the window into a PNG. The server's base URL
 * reaches the app through the wccomic.server system property, which finally clears after stopping
 * the server.
 */
package com.solnevex.wccomic;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevex.wccomic.ui.MainActivity;
import com.solnevex.wccomic.util.PrefUtil;
import com.solnevex.wccomic.wedjet.BottomTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * The start: the stubs/ server on 127.0.0.1, the app's launcher activity, the main looper run until
 * MainActivity's first tab is filled from the server; prints the screen and writes target/main-screen.png.
 * Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("wccomic.server", server.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Granted through the shadow application before launch, so checks for this permission
            // succeed.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Loads the launcher activity's class by name from the package manager's launch
            // intent.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            while (!(activity instanceof MainActivity)) {
                // A copy the lambda can capture, since activity is reassigned in the loop.
                Activity from = activity;
                // Waits up to 30 s for a started intent; peek leaves it queued, and
                // getNextStartedActivity then takes it.
                run(() -> shadowOf(from).peekNextStartedActivity() != null, 30);
                Intent next = shadowOf(from).getNextStartedActivity();
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            Activity main = activity;
            // The first fragment held by the tab host supplies the view searched for comics.
            View tab = ((BottomTabHost) main.findViewById(R.id.tabhost)).fragments.get(0).getView();
            run(() -> hasComic(tab) && (!PrefUtil.getBoolean("is_adult")
                    || main.findViewById(R.id.item_banner).getVisibility() == View.VISIBLE), 30);
            // The condition never holds, so this runs the looper for a whole second of real time.
            run(() -> false, 1); // a second more for the cover images

            View decor = main.getWindow().getDecorView();
            System.out.println("Screen: " + main.getClass().getName());
            print(decor, "");
            // The latest dialog may already be dismissed, hence the isShowing check.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog over it:");
                print(dialog.getWindow().getDecorView(), "");
            }
            // NATIVE graphics mode makes this draw real pixels into the bitmap.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PNG: " + png.getAbsolutePath());
        } finally {
            server.stop();
            System.clearProperty("wccomic.server");
        }
    }

    /** Runs the main looper, its clock 100 ms a step, until the condition holds or the seconds pass. */
    private static void run(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The deadline is in real time. Each step moves the looper's clock 100 ms and runs what is
        // due, then sleeps 10 ms so other threads get real time.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** A list in the view holds a comic (the feed's item type 1). */
    private static boolean hasComic(View view) {
        // Depth first: a RecyclerView with an adapter is checked for a type 1 item, and its
        // children are searched too.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItemViewType(i) == 1) {
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasComic(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is left out together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Resource ids carry a package in their top byte. Ids from View.generateViewId keep that
        // byte zero and have no entry name, so only resource ids get a "#name".
        String id = view.getId() > 0 && (view.getId() >>> 24) != 0 ? safeName(view) : "";
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View view) {
        try {
            // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for an
            // id with no entry; the view then prints without a name.
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
