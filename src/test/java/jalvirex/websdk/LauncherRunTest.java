/*
 * A Robolectric test resolves the app's launcher intent and clicks through as a user would: the
 * main screen's button shows a Snackbar, and its action starts the SDK screen, whose WebView must
 * load the URL passed in the intent. Along the way it checks the label texts and the started
 * intent. The screenshot helper idles the main looper before drawing, so posted work such as the
 * Snackbar appears in each PNG. The find helper searches the decor view tree for the views to
 * click.
 */
package jalvirex.websdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvirex.account.v4.android.ui.OpenMainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher run: starts the app from the manifest's launcher as a user would (the button, the
 * Snackbar's action, the SDK screen) and writes a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherRunTest {

    /**
     * Draws the decor view into a bitmap of its current size and writes name.png under
     * target/screens, relative to the working directory. A decor with zero width or height makes
     * createBitmap throw.
     */
    static void screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The first view under view that is of the given type, or a TextView showing the text. */
    static View find(View view, Class<?> type, String text) {
        // A match needs the type and, when text is non-null, equal text. That check casts to
        // TextView, so pass a TextView type whenever text is given. The search is depth-first and
        // the first match wins, parent before children and children in index order; it returns
        // null if nothing matches.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void launcherButtonSnackbarActionOpensTheSdk() throws Exception {
        // getLaunchIntentForPackage resolves the manifest's launcher activity, which must be
        // MainActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("jalvirex.websdk");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals("目标券商: 未知", ((TextView) main.findViewById(R.id.textView3)).getText().toString());
        assertEquals("对接三方: com.xxx.xxx [未知]",
                ((TextView) main.findViewById(R.id.textView)).getText().toString());
        screenshot(main, "1-launcher");

        main.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = main.getWindow().getDecorView();
        // The button starts no activity; it only shows the Snackbar.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // Calling getClass on the result throws if the Snackbar text is absent, so this line acts
        // as an assertion.
        find(decor, TextView.class, "启动sdk").getClass();
        screenshot(main, "2-snackbar");
        find(decor, TextView.class, "Action Go!").performClick();

        // Clicking the Snackbar's action is what starts the SDK screen, carrying the target URL
        // extra.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://203.0.113.10:8090/m/open/views/account/index.html",
                started.getStringExtra(OpenMainActivity.TARGET_URL));

        OpenMainActivity sdk = Robolectric.buildActivity(OpenMainActivity.class, started).setup().get();
        // The SDK activity is built from the intent actually started, and its first WebView must
        // have loaded that intent's TARGET_URL.
        assertEquals(started.getStringExtra(OpenMainActivity.TARGET_URL),
                shadowOf((WebView) find(sdk.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl());
        screenshot(sdk, "3-sdk");
    }
}
