/*
 * main runs the nested Host test through JUnitCore and turns its outcome into the exit status: 0
 * on success, 1 on any failure. Host registers the billing binding before it builds MainActivity,
 * so a bind made during setup can connect. It then drains the main looper and reads the finished
 * decor view twice: once as a recursive text walk to standard output, and once rendered into a
 * bitmap that is saved as PNG.
 */
package personal.andreabasso.clearfocus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import personal.andreabasso.clearfocus.main_activity.MainActivity;

/**
 * Starts the app on its host, Robolectric: binds the billing stand-in for the billing intent,
 * launches MainActivity, prints the screen's visible texts and writes target/main_screen.png.
 */
public class Start {

    /**
     * Native graphics mode makes View.draw paint real pixels. The qualifiers give a 360 by 640 dp
     * screen at xhdpi (2x density), which is about 720 by 1280 pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Host {
        @Test
        public void launch() throws Exception {
            // Maps the bind intent, matched by action plus package, to a component and a binder. A
            // bindService call with a matching intent then connects to BillingServiceStandIn
            // instead of finding no service.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                    new ComponentName("com.android.vending", "BillingService"),
                    new BillingServiceStandIn(RuntimeEnvironment.getApplication()));
            // setup() drives create, start, resume and visible, so the decor view has been
            // measured and laid out before its width and height are read below.
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Runs work posted to the main thread during setup, so texts and drawing reflect it.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // The bitmap takes the decor view's own size. A zero width or height would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, and the target directory
            // must already exist or the stream cannot open.
            File png = new File("target/main_screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }

        /**
         * Walks depth-first in child order. A view that is not VISIBLE is skipped together with
         * its whole subtree. Only non-empty TextView texts print, so buttons, being TextView
         * subclasses, print too.
         */
        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                System.out.println(((TextView) view).getText());
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    public static void main(String[] args) {
        boolean ok = JUnitCore.runClasses(Host.class).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }
}
